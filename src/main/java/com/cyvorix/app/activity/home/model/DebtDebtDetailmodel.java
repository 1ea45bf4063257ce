/*
 * Carries the detail of one debt item as a flat set of String fields on top of BaseModel, with one
 * getter and one setter for each. Nothing is computed or checked. Amounts such as transfer_price,
 * debt_amount and duePrincipal, the rate in apr, the period counts and the times all stay exactly
 * as the strings that were set, and each is null until set. Callers must parse them before any
 * arithmetic or comparison and decide how to treat null or malformed text.
 */
package com.cyvorix.app.activity.home.model;

import com.cyvorix.app.base.BaseModel;

public class DebtDebtDetailmodel extends BaseModel {

    /**
     * product_id, product_name and product_icon are stored separately from bid_id and title;
     * product_icon and credit_image are plain strings that this class neither loads nor resolves.
     */
    private String product_id;
    private String product_name;
    private String product_icon;
    private String bid_id;
    private String title;
    /**
     * Kept as text, so comparing two rates as strings gives lexical order: "9.0" sorts after
     * "12.5". Parse the values before sorting or comparing.
     */
    private String apr;
    private String duePrincipal;
    private String transfer_price;
    /**
     * invest_periods, has_received_periods and overdue_received_periods are stored independently,
     * and nothing keeps the received or overdue counts within the total. A remaining-periods
     * figure must be computed and guarded by the caller, e.g. "12" minus "4" gives 8 only after
     * parsing.
     */
    private String invest_periods;
    private String has_received_periods;
    private String overdue_received_periods;
    private String end_time;
    private String receive_money;
    private String repayment_time;
    /**
     * Both the id and the display name of the repayment type are stored, and nothing here ties one
     * to the other.
     */
    private String repayment_type_id;
    private String repayment_type_name;
    private String transfer_reason;
    private String credit_level_id;
    private String credit_image;
    /**
     * Free text; this class enforces no set of allowed status values.
     */
    private String status;
    private String debt_amount;
    private String create_time;
    private String description;
    private String id;
    private String has_receive_money;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_icon() {
        return product_icon;
    }

    public void setProduct_icon(String product_icon) {
        this.product_icon = product_icon;
    }

    public String getBid_id() {
        return bid_id;
    }

    public void setBid_id(String bid_id) {
        this.bid_id = bid_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApr() {
        return apr;
    }

    public void setApr(String apr) {
        this.apr = apr;
    }

    public String getDuePrincipal() {
        return duePrincipal;
    }

    public void setDuePrincipal(String duePrincipal) {
        this.duePrincipal = duePrincipal;
    }

    public String getTransfer_price() {
        return transfer_price;
    }

    public void setTransfer_price(String transfer_price) {
        this.transfer_price = transfer_price;
    }

    public String getInvest_periods() {
        return invest_periods;
    }

    public void setInvest_periods(String invest_periods) {
        this.invest_periods = invest_periods;
    }

    public String getHas_received_periods() {
        return has_received_periods;
    }

    public void setHas_received_periods(String has_received_periods) {
        this.has_received_periods = has_received_periods;
    }

    public String getOverdue_received_periods() {
        return overdue_received_periods;
    }

    public void setOverdue_received_periods(String overdue_received_periods) {
        this.overdue_received_periods = overdue_received_periods;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getReceive_money() {
        return receive_money;
    }

    public void setReceive_money(String receive_money) {
        this.receive_money = receive_money;
    }

    /**
     * Accessor order differs from field order; debt_amount is declared further down, after status.
     */
    public String getDebt_amount() {
        return debt_amount;
    }

    public void setDebt_amount(String debt_amount) {
        this.debt_amount = debt_amount;
    }

    public String getRepayment_time() {
        return repayment_time;
    }

    public void setRepayment_time(String repayment_time) {
        this.repayment_time = repayment_time;
    }

    public String getRepayment_type_id() {
        return repayment_type_id;
    }

    public void setRepayment_type_id(String repayment_type_id) {
        this.repayment_type_id = repayment_type_id;
    }

    public String getRepayment_type_name() {
        return repayment_type_name;
    }

    public void setRepayment_type_name(String repayment_type_name) {
        this.repayment_type_name = repayment_type_name;
    }

    public String getTransfer_reason() {
        return transfer_reason;
    }

    public void setTransfer_reason(String transfer_reason) {
        this.transfer_reason = transfer_reason;
    }

    public String getCredit_level_id() {
        return credit_level_id;
    }

    public void setCredit_level_id(String credit_level_id) {
        this.credit_level_id = credit_level_id;
    }

    public String getCredit_image() {
        return credit_image;
    }

    public void setCredit_image(String credit_image) {
        this.credit_image = credit_image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Separate from receive_money; this class keeps no link between the two values.
     */
    public String getHas_receive_money() {
        return has_receive_money;
    }

    public void setHas_receive_money(String has_receive_money) {
        this.has_receive_money = has_receive_money;
    }
}
