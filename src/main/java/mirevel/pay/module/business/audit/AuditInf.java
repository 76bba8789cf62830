/*
 * Holds one MDL_AUDIT_NEED rule as parsed by Audit's static block: index columns, level count,
 * per-level powers, child tables and display text. setChildTable copies the array into a list so
 * Audit can test membership with contains.
 */
package mirevel.pay.module.business.audit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 交易审批配置
 */
class AuditInf {
	private String[] indexColumns = null; 
	/**
	 * Number of approval levels; Audit applies the change when AUDIT_LEVEL equals this.
	 */
	private int auditNum = 0; 
	private String[] auditPowers = null; 
	private List<String> childTable = null;// 存在有附属表
	private String tranInf = null;

	public List<String> getChildTable() {
		return childTable;
	}

	public void setChildTable(String[] childTable) {
		this.childTable = new ArrayList<String>();
		this.childTable.addAll(Arrays.asList(childTable));
	}

	public String[] getIndexColumns() {
		return indexColumns;
	}

	public void setIndexColumns(String[] indexColumns) {
		this.indexColumns = indexColumns;
	}

	public int getAuditNum() {
		return auditNum;
	}

	public void setAuditNum(int auditNum) {
		this.auditNum = auditNum;
	}

	public String[] getAuditPowers() {
		return auditPowers;
	}

	public void setAuditPowers(String[] auditPowers) {
		this.auditPowers = auditPowers;
	}

	public String getTranInf() {
		return tranInf;
	}

	public void setTranInf(String tranInf) {
		this.tranInf = tranInf;
	}
}
