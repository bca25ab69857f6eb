package com.tendcloud.tenddata.entity;

/**
 * Carries three package-name strings into the data map under "aas", "ruas" and "ras"; null fields
 * are still put.
 */
public class EventAppList extends EventBase
{
	private String mPackageNames;
	private String mRemovedPackageNames;
	private String mAddedPackageNames;

	public EventAppList(String packageNames, String removePackageNames, String addPackageNames)
	{
		super("G14");
		mPackageNames = packageNames;
		mRemovedPackageNames = removePackageNames;
		mAddedPackageNames =addPackageNames;
	}

	@Override
	protected void initializeEventCustomizeMap()
	{
		dataMapAppendItem("aas", mPackageNames).dataMapAppendItem("ruas", mRemovedPackageNames).dataMapAppendItem("ras", mAddedPackageNames);
	}
}
