package com.tendcloud.tenddata.entity;

public final class EventInit extends EventBase {
	public EventInit() {
		// No custom fields, so eventData is serialized as an empty object.
		super("G2");
	}

	@Override
	protected void initializeEventCustomizeMap() {
	}

}
