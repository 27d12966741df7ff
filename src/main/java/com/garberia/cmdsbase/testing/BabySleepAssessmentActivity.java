package com.garberia.cmdsbase.testing;

/** Baby sleep assessment: the questionnaire screen fixed to assets/baby_sleep_assessment.xml. */
public class BabySleepAssessmentActivity extends SleepTestContentActivity {
	@Override
	protected String getXmlName() {
		return "baby_sleep_assessment";
	}
}
