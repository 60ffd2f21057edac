/*
 * Indicator holding a number, a name and a type flag; its equality and hash depend only on the
 * number.
 */
package com.obvatia.app.data;

/**
 * 指标，以指标编号区分。
 */
public class Zhibiao extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String zhibiaobh;  // 指标编号
	private String zhibiaomc;  // 指标名称
	private long type;         // 1置顶指标,2可选指标(本地)

	public String getZhibiaobh() {
		return zhibiaobh;
	}
	public void setZhibiaobh(String zhibiaobh) {
		this.zhibiaobh = zhibiaobh;
	}
	public String getZhibiaomc() {
		return zhibiaomc;
	}
	public void setZhibiaomc(String zhibiaomc) {
		this.zhibiaomc = zhibiaomc;
	}
	public long getType() {
		return type;
	}
	public void setType(long type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Zhibiao)) {
			return false;
		}
		String bh = ((Zhibiao) o).zhibiaobh;
		// Name and type are ignored: two indicators with number A1 but types 1 and 2 are equal,
		// and two null numbers are equal too.
		return zhibiaobh == null ? bh == null : zhibiaobh.equals(bh);
	}

	@Override
	public int hashCode() {
		// Hashes the same field that equals compares, with null as 0, so hash-based sets treat
		// same-number indicators as one.
		return zhibiaobh == null ? 0 : zhibiaobh.hashCode();
	}
}
