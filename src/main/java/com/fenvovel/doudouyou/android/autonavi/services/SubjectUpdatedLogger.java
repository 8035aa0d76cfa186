/*
 * Smack subject listener that prints each room subject change and who made it.
 */
package com.fenvovel.doudouyou.android.autonavi.services;

import org.jivesoftware.smackx.muc.SubjectUpdatedListener;

class SubjectUpdatedLogger implements SubjectUpdatedListener {
	@Override
	public void subjectUpdated(String subject, String from ) {
    	System.out.println("Subject updated to "+subject+" by "+from);
    }
}
