package com.garberia.cmdsbase.testing;

/** Sleep disorder test: the questionnaire screen fixed to assets/sleep_disorders.xml. */
public class SleepDisordersTestActivity extends SleepTestContentActivity {
	@Override
	protected String getXmlName() {
		return "sleep_disorders";
	}
}
