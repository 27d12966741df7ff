package com.garberia.cmdsbase.testing;

/** Quick check: the questionnaire screen fixed to assets/do_select.xml. */
public class DoSelectActivity extends SleepTestContentActivity {
	@Override
	protected String getXmlName() {
		return "do_select";
	}
}
