/*
 * Parses the whole reply of a bound bank card query into a list of Content entries, one per card,
 * each with bank name, card number, holder and two Y flags. BaseModel makes the reply
 * Serializable.
 */
package com.cyvorix.app.activity.myaccount.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

/**
 * 查询已绑定银行卡，解析整个回复
 */
public class BankCtrlQueryCardsModel extends BaseModel {
	private List<Content> content;// 已绑定的银行卡

	public List<Content> getContent() {
		return content;
	}

	public void setContent(List<Content> content) {
		this.content = content;
	}

	/**
	 * One bound card. The class is static, so entries exist without an enclosing reply instance.
	 */
	public static class Content {
		private String backName;// 银行名称
		private String cardNo;// 银行卡号
		private String userName;// 持卡人
		/**
		 * Both flags are strings compared against Y and are set independently, so one card may be
		 * both the default card and an express card.
		 */
		private String isDefault;// Y:默认卡
		private String expressFlag;// Y:快捷卡

		public String getBackName() {
			return backName;
		}

		public void setBackName(String backName) {
			this.backName = backName;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getIsDefault() {
			return isDefault;
		}

		public void setIsDefault(String isDefault) {
			this.isDefault = isDefault;
		}

		public String getExpressFlag() {
			return expressFlag;
		}

		public void setExpressFlag(String expressFlag) {
			this.expressFlag = expressFlag;
		}
	}
}
