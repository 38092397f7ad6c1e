/*
 * Builds a "stability" log in one of two forms chosen at construction. A stage log carries a stage
 * code and records it as the previous stage for later logs, and an error log carries an error
 * code. Both forms read the current previous stage from NPALogInfo and may carry a comment.
 */
package com.callalin.platform.stat.analytics.log;

import com.callalin.platform.stat.analytics.core.NPALogInfo;
import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.HashMap;
import java.util.Map;

public class NPAStabilityLog extends NXPLog {

	private int stageCode;
	private String comment;
	private int errorCode;

	/**
	 * When true the body is a stage entry; when false it is an error entry.
	 */
	private boolean stageLogType;

	public NPAStabilityLog(int schemaVersion, boolean stageLogTypeValue) {
		super(true, "stability", schemaVersion);
		this.stageLogType = stageLogTypeValue;
	}

	public String getComment() {
		return comment;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getStageCode() {
		return stageCode;
	}

	@Override
	public boolean createLogBody() {
		NPALogger.i("setLogBody in NxStabilityLog");

		Map<String, Object> logBody = new HashMap<>();

		// A stage log puts -9999 in errorCode, and an error log puts -9999 in stage. For example,
		// stage 3 gives stage=3, errorCode=-9999.
		if (this.stageLogType) {
			logBody.put("stage", this.stageCode);
			logBody.put("prevStage", NPALogInfo.getInstance().getPrevStage());
			logBody.put("errorCode", -9999);

			// The previous stage is read before it is updated, so this log reports the stage
			// before it. A stage code of -9999 never becomes the previous stage.
			if(this.stageCode != -9999) NPALogInfo.getInstance().setPrevStage(this.stageCode);
		} else {
			logBody.put("stage", -9999);
			logBody.put("prevStage", NPALogInfo.getInstance().getPrevStage());
			logBody.put("errorCode", this.errorCode);
		}

		if(this.comment != null) logBody.put("comment", this.comment);

		super.setLogBody(logBody);
		return true;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setStageCode(int stageCode) {
		this.stageCode = stageCode;
	}
}
