/*
 * Holds borrower data: personal and legal-person identity fields, repayment statistics, and a list
 * of audit items, each an AuditItemsList. All scalar values are Strings, so counts such as
 * successBidCount and amounts such as loanAmount need parsing before use, and every field is null
 * until set. The class only stores and returns values and does no formatting, masking or
 * validation.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

import java.util.List;

public class ProjectDetailModel extends BaseModel {

    /**
     * The personal fields (name, sex, id_number and the schooling, marital, house and car names)
     * sit beside the legalPersons fields. Both sets exist on every instance, and this class does
     * not decide which set is filled, although userType is stored alongside them.
     */
    private String reality_name;
    private String sex;
    /**
     * id_number and legalPersonsCard hold identity numbers exactly as set; nothing here masks
     * them, so any masking for display must happen in the caller.
     */
    private String id_number;
    private String personSchoolingName;
    private String maritalName;
    private String houseName;
    private String carName;
    private String legalPersonsName;
    private String financialCount;
    private String id;
    private String legalPersonsCard;
    private String userType;
    /**
     * These counters are strings, so summing successBidCount or comparing overdueRepaymentCount
     * with zero requires parsing first; a null or non-numeric value makes Integer.parseInt throw.
     */
    private String successBidCount;
    private String normalRepaymentCount;
    private String legalPersonsSex;
    private String pendingRepaymentAmount;
    private String registerTime;
    private String overdueRepaymentCount;
    private String loanAmount;
    private String receivingAmount;

    /**
     * Returns the stored list reference itself, or null if it was never set.
     */
    public List<AuditItemsList> getAuditItems() {
        return auditItems;
    }

    public void setAuditItems(List<AuditItemsList> auditItems) {
        this.auditItems = auditItems;
    }

    /**
     * Each element holds one audit item's five fields.
     */
    private List<AuditItemsList> auditItems;

    /**
     * Not static, so each instance is tied to an enclosing ProjectDetailModel, and plain Java code
     * must create it as outer.new AuditItemsList().
     */
    public class AuditItemsList {

        private String auditItemId;        //审核id
        private String itemName;        //审核项名称
        private String status;        //审核项状态
        private String suggestion;        //意见
        /**
         * Distinct from both auditItemId and the outer model's id; match on the intended one when
         * looking items up.
         */
        private String id;        //借款人风控id

        public String getAuditItemId() {

            return auditItemId;
        }

        public void setAuditItemId(String auditItemId) {
            this.auditItemId = auditItemId;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSuggestion() {
            return suggestion;
        }

        public void setSuggestion(String suggestion) {
            this.suggestion = suggestion;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


    }

    public String getReality_name() {
        return reality_name;
    }

    public void setReality_name(String reality_name) {
        this.reality_name = reality_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getPersonSchoolingName() {
        return personSchoolingName;
    }

    public void setPersonSchoolingName(String personSchoolingName) {
        this.personSchoolingName = personSchoolingName;
    }

    public String getMaritalName() {
        return maritalName;
    }

    public void setMaritalName(String maritalName) {
        this.maritalName = maritalName;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getLegalPersonsName() {
        return legalPersonsName;
    }

    public void setLegalPersonsName(String legalPersonsName) {
        this.legalPersonsName = legalPersonsName;
    }

    public String getLegalPersonsCard() {
        return legalPersonsCard;
    }

    public void setLegalPersonsCard(String legalPersonsCard) {
        this.legalPersonsCard = legalPersonsCard;
    }

    public String getLegalPersonsSex() {
        return legalPersonsSex;
    }

    public void setLegalPersonsSex(String legalPersonsSex) {
        this.legalPersonsSex = legalPersonsSex;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSuccessBidCount() {
        return successBidCount;
    }

    public void setSuccessBidCount(String successBidCount) {
        this.successBidCount = successBidCount;
    }

    public String getNormalRepaymentCount() {
        return normalRepaymentCount;
    }

    public void setNormalRepaymentCount(String normalRepaymentCount) {
        this.normalRepaymentCount = normalRepaymentCount;
    }

    public String getOverdueRepaymentCount() {
        return overdueRepaymentCount;
    }

    public void setOverdueRepaymentCount(String overdueRepaymentCount) {
        this.overdueRepaymentCount = overdueRepaymentCount;
    }

    public String getPendingRepaymentAmount() {
        return pendingRepaymentAmount;
    }

    public void setPendingRepaymentAmount(String pendingRepaymentAmount) {
        this.pendingRepaymentAmount = pendingRepaymentAmount;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getReceivingAmount() {
        return receivingAmount;
    }

    public void setReceivingAmount(String receivingAmount) {
        this.receivingAmount = receivingAmount;
    }

    public String getFinancialCount() {
        return financialCount;
    }

    public void setFinancialCount(String financialCount) {
        this.financialCount = financialCount;
    }

    /**
     * This is the outer model's id, not the id of any audit item.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
