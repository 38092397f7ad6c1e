/*
 * Connects native code to the NXPatcher library. Public methods build configurations and start
 * checks, validation and downloads, each passing one of several handler objects. Each handler
 * turns library callbacks into calls to static native methods, flattening download sizes into
 * primitive arguments and maps into parallel string arrays. The static flag useNewMethod picks the
 * download handler used by start, resume and stop: an old-style version-check result sets it false
 * and a resource-check result sets it true, so whichever check reported last decides. The static
 * prevDate throttles new-style progress reports and is reset by startDownload.
 */
package com.callalin.patcher;

import android.content.Context;

import com.callalin.pub.bar.NXPatcher;
import com.callalin.pub.bar.NXPatcherDownloadSize;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JavaNXPatcher {
    /**
     * Time in milliseconds of the last forwarded new-style progress report; static, so all
     * instances share one throttle.
     */
    private static long prevDate;
    /**
     * True until an old-style version check reports, so downloads default to the new handler;
     * static, so shared by every instance.
     */
    private static boolean useNewMethod = true;
	/**
	 * Every String argument must be non-null, since equals is called on each; an empty string or a
	 * qualityLevel of 0 means the setter is skipped, while the booleans and storageRate are always
	 * set.
	 */
	public void setConfig(
			boolean autoMoveToMarket,
			String appId,
			boolean allowCellular,
			String downloadCompletedMessage,
			String downloadProgressMessage, 
			String downloadFailedMessage,
			String fileRoot,
			boolean debugMode,
			String language,
			String textureFormat,
			int qualityLevel,
			float storageRate,
			boolean newApi,
			String marketUrl
			) {
		// autoMoveToMarket is the only value given at creation; every other option goes through a
		// setter afterwards.
		NXPatcher.Config 
		config = NXPatcher.Config.make(autoMoveToMarket);
		if (!appId.equals(""))
			config.setAppId(appId);
		config.setAllowCellular(allowCellular);
		if (!downloadCompletedMessage.equals(""))
			config.setDownloadCompletedMessage(downloadCompletedMessage);
		if (!downloadProgressMessage.equals(""))
			config.setDownloadProgressMessage(downloadProgressMessage);
		if (!downloadFailedMessage.equals(""))
			config.setDownloadFailedMessage(downloadFailedMessage);
		// The path string is wrapped in a File, so getConfig later reads back a File rather than
		// the original string.
		if (!fileRoot.equals(""))
			config.setFileRoot(new File(fileRoot));
		config.setDebugMode(debugMode);
		if (!language.equals(""))
			config.setLanguage(language);
		if (!textureFormat.equals(""))
			config.setTextureFormat(textureFormat);
		// A qualityLevel of 0 leaves the library's own value in place, so 0 itself can never be
		// set through this method.
		if (qualityLevel != 0)
			config.setQualityLevel(qualityLevel);
		config.setStorageRate(storageRate);
		config.setUseNewApi(newApi);

		if (!marketUrl.equals(""))
			config.setMarketUrl(marketUrl);
			
		// The built config is only installed here; nothing above touches the library until this
		// call.
		NXPatcher.setConfig(config);
	}
	/**
	 * Serializes the currently installed config to a JSON string, writing each optional field only
	 * when its getter returns non-null; flags, qualityLevel and storageRate are always written.
	 * Returns null when a put fails.
	 */
	public String getConfig() {
		 NXPatcher.Config config = NXPatcher.getConfig();
		 JSONObject jsonObject = new JSONObject();
		
		 try {
			jsonObject.put("debugMode", config.isDebugMode());
			jsonObject.put("autoMoveToMarket", config.getAutoMoveToMarket());
			if (config.getAppId() != null)
				jsonObject.put("appId", config.getAppId());

			jsonObject.put("allowCellular", config.getAllowCellular());
			if (config.getDownloadCompletedMessage() != null)
				jsonObject.put("downloadCompletedMessage", config.getDownloadCompletedMessage());

			if (config.getDownloadProgressMessage() != null)
				jsonObject.put("downloadProgressMessage", config.getDownloadProgressMessage());
			if (config.getFileRoot() != null)
				jsonObject.put("fileRoot", config.getFileRoot());

			if (config.getDownloadFailedMessage() != null)
				jsonObject.put("downloadFailedMessage", config.getDownloadFailedMessage());
			if (config.getLanguage() != null)
				jsonObject.put("language", config.getLanguage());

			if (config.getTextureFormat() != null)
				jsonObject.put("textureFormat", config.getTextureFormat());
			jsonObject.put("qualityLevel", config.getQualityLevel());

			jsonObject.put("storageRate", config.getStorageRate());
			jsonObject.put("useNewApi", config.getUseNewApi());
			if (config.getMarketUrl() != null)
				jsonObject.put("marketUrl", config.getMarketUrl());
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Callers receive null rather than a partial JSON string when serialization fails.
			return null;
		}
		return jsonObject.toString();
	} 

	/**
	 * Every checkVersion overload reports through the old-style handler, so a result from any of
	 * them switches later downloads to the old download handler.
	 */
	public void checkVersion(Context context) {
		NXPatcher.checkVersion(context, this.ICheckVersionResultHandler);
	}
	public void checkVersion(Context context, String groupName) {
		NXPatcher.checkVersion(context, groupName, this.ICheckVersionResultHandler);
	}
	public void checkVersion(Context context, boolean isVerify) {
		NXPatcher.checkVersion(context, isVerify, this.ICheckVersionResultHandler);
	}
	public void checkVersion(Context context, String groupName, boolean isVerify) {
		NXPatcher.checkVersion(context, groupName, isVerify, this.ICheckVersionResultHandler);
	}
	/**
	 * Verification results come back through the same old-style handler as version checks, so they
	 * reach the native side as nativeCheckVersion callbacks and also clear useNewMethod.
	 */
	public void verifyResource(Context context) {
		NXPatcher.verifyResource(context, this.ICheckVersionResultHandler);
	}
	public void verifyResource(Context context, String groupName) {
		NXPatcher.verifyResource(context, groupName, this.ICheckVersionResultHandler);
	}

	/**
	 * Setting prevDate before the download starts means new-style progress events in the first 100
	 * ms are not forwarded.
	 */
	public void startDownload(Context context) {
			prevDate = System.currentTimeMillis();
		// Chooses the handler by whichever check last reported: checkResource sets the flag true,
		// old-style checks set it false.
		if (useNewMethod) {
			NXPatcher.startDownload(context, this.downloadHandler);	
		} else {
			NXPatcher.startDownload(context, this.IDownloadResultHandler);
		}

	}
	/**
	 * Unlike startDownload, resuming leaves prevDate untouched, so the throttle continues from the
	 * last forwarded report.
	 */
	public void resumeDownload(Context context) {
		if (useNewMethod) {
			NXPatcher.resumeDownload(context, this.downloadHandler);
		} else {
			NXPatcher.resumeDownload(context, this.IDownloadResultHandler);
		}
	}
	/**
	 * Picks the handler by the same flag as start and resume.
	 */
	public void stopDownload(Context context) {
			if (useNewMethod) {
			NXPatcher.stopDownload(context, this.downloadHandler);
		} else {
			NXPatcher.stopDownload(context, this.IDownloadResultHandler);
		}
	}
	
	/**
	 * These static natives are the only way results leave this class; the new-style wrappers pass
	 * errCode 0 and a null message on success.
	 */
	private static native void nativePatcherInitResult(boolean suc, int errCode, String errMessage);

	private static native void nativeCheckBuildResult(int suc, int errCode, String errMessage);

	/**
	 * total values describe the whole patch, terms values the current portion; groupName and
	 * groupCount are parallel arrays, or both null when there are no groups.
	 */
	private static native void nativeCheckResourceResult(long total, long totalDownloadedByte, int totalCount, int totalDownloadedCount,
											long terms, long termsDownloadedByte, int termsCount, int termsDownloadedCount, 
											int patchStatus, String[] groupName, int[] groupCount, int targetVersion, int errCode, String errMessage);

	private static native void nativeCheckResourceProgress(int cur, int total);

	private static native void nativeCheckPatchVersionResult(int suc, int errCode, String errMessage);

	private static native void nativeValidateResourceResult(int errCode, String errMessage);

	private static native void nativeValidateResourceProgress(int cur, int total);

	// old start!
	private static native void nativeCheckVersionOnResult(long total, long totalDownloadedByte, int totalCount, int totalDownloadedCount,
											long terms, long termsDownloadedByte, int termsCount, int termsDownloadedCount, 
											int buildStatus, int patchStatus);

	/**
	 * Receives the error of an old-style version check or verification.
	 */
	private static native void nativeCheckVersionOnError(int errCode, String errMessage);

	private static native void nativeCheckVersionOnProgress(int cur, int total);

	/**
	 * Old-style progress also carries build and patch status codes, which the new-style progress
	 * callback omits.
	 */
	private static native void nativeDownloadOnProgress(long total, long totalDownloadedByte, int totalCount, int totalDownloadedCount,
											long terms, long termsDownloadedByte, int termsCount, int termsDownloadedCount, 
											int buildStatus, int patchStatus);

	/**
	 * Called once per finished file in the old-style flow.
	 */
	private static native void nativeDownloadOnDownloaded(String fileName, String downloadPath);

	/**
	 * Parallel arrays: fileName[i] pairs with downloadPath[i].
	 */
	private static native void nativeDownloadOnComplete(String[] fileName, String[] downloadPath);

	/**
	 * Carries no data; it only signals that an old-style download stopped.
	 */
	private static native void nativeDownloadOnStop();

	/**
	 * fileCount and fileSize are 0 when the library supplies no failed-file information.
	 */
	private static native void nativeDownloadOnError(int errCode, String errMessage, int fileCount, long fileSize);
	// old end!
	
	private static native void nativeNewOnFileDownloaded(String fileName, String downloadPath);
	/**
	 * Same eight size values as the old-style progress, in the same order, without status codes.
	 */
	private static native void nativeNewOnDownloadProgress(long total, long totalDownloadedByte, int totalCount, int totalDownloadedCount,
											long terms, long termsDownloadedByte, int termsCount, int termsDownloadedCount);
	/**
	 * Both arrays are null when an error is reported, and status is forwarded in either case.
	 */
	private static native void nativeNewOnComplete(String[] fileName, String[] downloadPath, int status, int errCode, String errMessage);


	// old
	private NXPatcher.ICheckVersionResultHandler ICheckVersionResultHandler = new NXPatcher.ICheckVersionResultHandler() {

		// Receiving this result marks the old path as active, then sends the total and current
		// sizes as eight primitives followed by the build and patch status codes.
		@Override
		public void onResult(NXPatcher.PatchInformation information) {
            useNewMethod = false;
			NXPatcherDownloadSize totalDownloadSize = information.getTotalDownloadSize();
			NXPatcherDownloadSize currentDownloadSize = information.getCurrentDownloadSize();
			nativeCheckVersionOnResult(
							totalDownloadSize.getTotalByte(),
							totalDownloadSize.getDownloadedByte(),
							totalDownloadSize.getTotalFileCount(),
							totalDownloadSize.getDownloadedFileCount(),
							currentDownloadSize.getTotalByte(),
							currentDownloadSize.getDownloadedByte(),
							currentDownloadSize.getTotalFileCount(),
							currentDownloadSize.getDownloadedFileCount(),
							information.getBuildStatus().getCode(),
							information.getPatchStatus().getCode()
							);
		}

		// Passes the library error code and message through unchanged.
		@Override
		public void onError(NXPatcher.Error error) {
			nativeCheckVersionOnError(
				error.getCode(),
				error.getMessage());
		}

		// Forwards check progress as current/total counts with no throttling.
		@Override
		public void onProgress(int current, int total) {
			nativeCheckVersionOnProgress(current, total);	
		}
	};

	private NXPatcher.IDownloadResultHandler IDownloadResultHandler = new NXPatcher.IDownloadResultHandler() {

		// Every old-style progress event is forwarded; only the new-style handler throttles.
		@Override
		public void onProgress(NXPatcher.PatchInformation information) {
			NXPatcherDownloadSize totalDownloadSize = information.getTotalDownloadSize();
			NXPatcherDownloadSize currentDownloadSize = information.getCurrentDownloadSize();
			nativeDownloadOnProgress(
							totalDownloadSize.getTotalByte(),
							totalDownloadSize.getDownloadedByte(),
							totalDownloadSize.getTotalFileCount(),
							totalDownloadSize.getDownloadedFileCount(),
							currentDownloadSize.getTotalByte(),
							currentDownloadSize.getDownloadedByte(),
							currentDownloadSize.getTotalFileCount(),
							currentDownloadSize.getDownloadedFileCount(),
							information.getBuildStatus().getCode(),
							information.getPatchStatus().getCode()
							);
		}

		@Override
		public void onDownloaded(String filePath, String downloadPath) {
			// Forwards each finished file as soon as the library reports it.
			nativeDownloadOnDownloaded(filePath, downloadPath);
		}

		// Splits the result map into two arrays whose entries pair up by index because keySet and
		// values are walked over the same map; for example {a.pak=/d/a.pak} gives [a.pak] and
		// [/d/a.pak].
		@Override
		public void onComplete(Map<String, String> results) {
			String[] filePaths = new String[results.size()];
			String[] downloadPaths = new String[results.size()];
			// toArray fills the pre-sized array and returns it, so the reassignment keeps the same
			// length.
			filePaths = results.keySet().toArray(filePaths);
			downloadPaths = results.values().toArray(downloadPaths);
			nativeDownloadOnComplete(filePaths, downloadPaths);
		}

		@Override
		public void onStop() {
			// The stop signal is forwarded with no arguments.
			nativeDownloadOnStop();
		}
		// A null failedFiles is reported as 0 failed files of size 0.
		@Override
		public void onError(NXPatcher.Error error, NXPatcher.FilesInfo failedFiles) {
			nativeDownloadOnError(
				error.getCode(),
				error.getMessage(),
                    (failedFiles != null) ? failedFiles.getCount() : 0,
				    (failedFiles != null) ? failedFiles.getSize() : 0);
		}
	};
	// old end

	//new start

	private NXPatcher.IPatcherInitHandler patcherInitHandler = new NXPatcher.IPatcherInitHandler() {

		// Success is reported as error code 0 with a null message; result is forwarded as given
		// either way.
		@Override
		public void onInitResult(boolean result, NXPatcher.Error error) {
			if (error != null) {
				nativePatcherInitResult(
						result,
						error.getCode(),
						error.getMessage());
			} else {
				nativePatcherInitResult(
					result,
					0,
					null);
			}
		}
	};

	private NXPatcher.ICheckBuildHandler checkBuildHandler = new NXPatcher.ICheckBuildHandler() {

		// buildStatus is read in both branches, so the library has to supply it even when an error
		// is present.
		@Override
		public void onCheckBuildResult(NXPatcher.BuildStatus buildStatus, NXPatcher.Error error) {
			if (error != null) {
				nativeCheckBuildResult(
						buildStatus.getStatus().getCode(),
						error.getCode(),
						error.getMessage());
			} else {
				nativeCheckBuildResult(
					buildStatus.getStatus().getCode(),
					0,
					null);
			}
		}
	};

	private NXPatcher.ICheckResourceHandler checkResourceHandler = new NXPatcher.ICheckResourceHandler() {

		// This result marks the new path as active; group arrays are built only from a non-empty
		// group map and are otherwise passed as null.
		@Override
		public void onCheckResourceResult(NXPatcher.PatchStatus patchStatus, NXPatcher.DownloadInformation downloadInfo, NXPatcher.Error error) {
            useNewMethod = true;
			String[] groupName = null;
			int[] groupCount = null;
			if (downloadInfo != null && downloadInfo.getDownloadGroup() != null && downloadInfo.getDownloadGroup().size() > 0) {
			groupName = 
				downloadInfo.getDownloadGroup().keySet().toArray(new String[downloadInfo.getDownloadGroup().keySet().size()]);
			// Counts come from values() of the same map as the names, so groupCount[i] belongs to
			// groupName[i].
			groupCount = toIntArray(downloadInfo.getDownloadGroup().values());
			}
			// On error all eight sizes are 0, and -1 stands in for both the patch status code and
			// the target version.
			if (error != null) {
				nativeCheckResourceResult(
					0,
					0,
					0,
					0,
					0,
					0,
					0,
					0,
					-1,
					groupName,
					groupCount,
					-1,
					error.getCode(),
					error.getMessage());
			} else {
				// The success branch reads downloadInfo directly, so a null downloadInfo without
				// an error would fail here.
				NXPatcherDownloadSize totalDownloadSize = downloadInfo.getTotalDownloadSize();
				NXPatcherDownloadSize currentDownloadSize = downloadInfo.getCurrentDownloadSize();
				nativeCheckResourceResult(
							totalDownloadSize.getTotalByte(),
							totalDownloadSize.getDownloadedByte(),
							totalDownloadSize.getTotalFileCount(),
							totalDownloadSize.getDownloadedFileCount(),
							currentDownloadSize.getTotalByte(),
							currentDownloadSize.getDownloadedByte(),
							currentDownloadSize.getTotalFileCount(),
							currentDownloadSize.getDownloadedFileCount(),
							patchStatus.getStatus().getCode(),
							groupName,
							groupCount,
							downloadInfo.getTargetPatchVersion(),
							0,
							null
							);
			}
		}



		// Forwards resource-check progress without throttling.
		@Override
		public void onCheckResourceProgress(int current, int total) {
			nativeCheckResourceProgress(current, total);	
		}
	};

	private NXPatcher.ICheckPatchVersionHandler checkPatchVersionHandler = new NXPatcher.ICheckPatchVersionHandler() {

		// The patch status code is read in both branches, so patchStatus has to be non-null even
		// on error.
		@Override
		public void onCheckPatchVersionResult(NXPatcher.PatchStatus patchStatus, NXPatcher.Error error) {
			if (error != null) {
				nativeCheckPatchVersionResult(
						patchStatus.getStatus().getCode(),
						error.getCode(),
						error.getMessage());
			} else {
				nativeCheckPatchVersionResult(
					patchStatus.getStatus().getCode(),
					0,
					null);
			}
		}
	};

	private NXPatcher.IValidateResourceHandler validateResourceHandler = new NXPatcher.IValidateResourceHandler() {

		// A null error is reported as code 0 with a null message.
		@Override
		public void onValidateResourceResult(NXPatcher.Error error) {
			if (error != null) {
				nativeValidateResourceResult(
						error.getCode(),
						error.getMessage());
			} else {
				nativeValidateResourceResult(
					0,
					null);
			}

		}

		// Passes validated and total counts in the order the native side expects, current first.
		@Override
		public void onValidateResourceProgress(int validatedCount, int totalCount) {
			nativeValidateResourceProgress(validatedCount, totalCount);
		}
	};

    /**
     * New-style download handler: it throttles progress and reports completion and errors through
     * a single callback.
     */
    private NXPatcher.IDownloadHandler downloadHandler = new NXPatcher.IDownloadHandler() {
        @Override
        public void onDownloadProgress(NXPatcher.DownloadInformation downInfo) {
            // report progress to native code at most once every 100 ms
            long now = System.currentTimeMillis();
            // The gap has to exceed 100 ms: with prevDate 1000, an event at 1080 is dropped and
            // one at 1101 is forwarded, which sets prevDate to 1101.
            if (now - prevDate > 100) {
                prevDate = now;
                NXPatcherDownloadSize curInfo = downInfo.getCurrentDownloadSize();
                NXPatcherDownloadSize totInfo = downInfo.getTotalDownloadSize();
                nativeNewOnDownloadProgress(
                        totInfo.getTotalByte(),
                        totInfo.getDownloadedByte(),
                        totInfo.getTotalFileCount(),
                        totInfo.getDownloadedFileCount(),
                        curInfo.getTotalByte(),
                        curInfo.getDownloadedByte(),
                        curInfo.getTotalFileCount(),
                        curInfo.getDownloadedFileCount());
            }
        }

        // On error no file arrays are built and both are passed as null, so map is not read in
        // that branch.
        @Override
        public void onComplete(Map<String, String> map, int status, NXPatcher.Error error) {
            if (error != null) {
                nativeNewOnComplete(null, null, status, error.getCode(), error.getMessage());
            } else {
                // Same key/value pairing by index as the old handler's onComplete.
                String[] filePaths = new String[map.size()];
                String[] downloadPaths = new String[map.size()];

                filePaths = map.keySet().toArray(filePaths);
                downloadPaths = map.values().toArray(downloadPaths);
                nativeNewOnComplete(filePaths, downloadPaths, status, 0, null);
            }
        }

        // Forwards each finished file immediately, without throttling.
        @Override
        public void onFileDownloaded(String name, String path) {
            nativeNewOnFileDownloaded(name, path);
        }
    };

    /**
     * Unboxes the counts in iteration order; a null element would throw on unboxing.
     */
    private int[] toIntArray(Collection<Integer> list) {
        Integer[] ret = list.toArray(new Integer[0]);
        int length = ret.length;
        int[] new_ret = new int[length];
        for (int i = 0; i < length; i++) new_ret[i] = ret[i];
        return new_ret;
    }

	//new end
	public void init(Context context) {
		// The outcome arrives through patcherInitHandler as nativePatcherInitResult.
		NXPatcher.init(context, patcherInitHandler);
	}
	public void checkBuild(Context context) {
		NXPatcher.checkBuild(context, checkBuildHandler);
	}
	/**
	 * Its result sets useNewMethod true, so later downloads use the new-style handler.
	 */
	public void checkResource(Context context, String[] groupNames, boolean needVerify) {
		NXPatcher.checkResource(context, groupNames, needVerify, checkResourceHandler);
	}
	/**
	 * A null groupNames selects the library overload without groups instead of passing null
	 * through.
	 */
	public void checkPatchVersion(Context context, String[] groupNames) {
		if (groupNames != null)
			NXPatcher.checkPatchVersion(context, groupNames, checkPatchVersionHandler);
		else
			NXPatcher.checkPatchVersion(context, checkPatchVersionHandler);		
	}
	/**
	 * Builds a config with the same rules as setConfig, including the non-null requirement on
	 * every String.
	 */
	public void validateResource(
			Context context,
			boolean autoMoveToMarket,
			String appId,
			boolean allowCellular,
			String downloadCompletedMessage,
			String downloadProgressMessage, 
			String downloadFailedMessage,
			String fileRoot,
			boolean debugMode,
			String language,
			String textureFormat,
			int qualityLevel,
			float storageRate,
			boolean newApi,
			String marketUrl
		) {
		NXPatcher.Config config = NXPatcher.Config.make(autoMoveToMarket);
		if (!appId.equals(""))
			config.setAppId(appId);
		config.setAllowCellular(allowCellular);
		if (!downloadCompletedMessage.equals(""))
			config.setDownloadCompletedMessage(downloadCompletedMessage);
		if (!downloadProgressMessage.equals(""))
			config.setDownloadProgressMessage(downloadProgressMessage);
		if (!downloadFailedMessage.equals(""))
			config.setDownloadFailedMessage(downloadFailedMessage);
		if (!fileRoot.equals(""))
			config.setFileRoot(new File(fileRoot));
		config.setDebugMode(debugMode);
		if (!language.equals(""))
			config.setLanguage(language);
		if (!textureFormat.equals(""))
			config.setTextureFormat(textureFormat);
		if (qualityLevel != 0)
			config.setQualityLevel(qualityLevel);
		config.setStorageRate(storageRate);
		config.setUseNewApi(newApi);

		if (!marketUrl.equals(""))
			config.setMarketUrl(marketUrl);

		// The config goes straight to validation and is never installed with NXPatcher.setConfig
		// here.
		NXPatcher.validateResource(context, config, validateResourceHandler);
	}
}
