package com.tendcloud.tenddata.entity;

/**
 * Carries three package-name strings into the data map under "aas", "ruas" and "ras"; null fields
 * are still put.
 */
public class EventAppList extends EventBase
{
	private String mAas;
	private String mRuas;
	private String mRas;

	public EventAppList(String packageNames, String removePackageNames, String addPackageNames)
	{
		super("G14");
		mAas = packageNames;
		mRuas = removePackageNames;
		mRas =addPackageNames;
	}

	@Override
	protected void initializeEventCustomizeMap()
	{
		dataMapAppendItem("aas", mAas).dataMapAppendItem("ruas", mRuas).dataMapAppendItem("ras", mRas);
	}
}
