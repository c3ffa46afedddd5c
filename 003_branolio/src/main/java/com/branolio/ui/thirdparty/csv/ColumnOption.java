package com.branolio.ui.thirdparty.csv;

/**
 * An option in the mapping combo box: a column in the CSV combined with its
 * corresponding index
 */
class ColumnOption
{
	/**
	 * There is no equals or hashCode, so map keys and list lookups compare options by identity.
	 */
	private Integer index;
	private String label;

	public ColumnOption(Integer index, String label)
	{
		this.index = index;
		this.label = label;
	}

	public Integer getIndex()
	{
		return index;
	}

	public String getLabel()
	{
		return label;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
