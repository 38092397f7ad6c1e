/*
 * Sends app requests over HTTP through a single cache-less Volley queue, either blocking the
 * caller on a RequestFuture (postSyncRequest) or answering through an NXToyRequestListener
 * (postRequest). Both paths first install a header decorator that adds game and session
 * identifiers. They then turn the response bytes into the request's result class, decrypting Bolt
 * responses first, and map Volley errors to error results through a shared chain of converters.
 * When a Bolt request reports an expired token, they get a new token, publish it to the token
 * listener, and resend the request. After each finished request its body is zeroed. A 403 WAF
 * block code is passed to the registered observers.
 */
package com.callalin.core.requestpostman;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent;
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXPToyEveRequest;
import com.callalin.core.requestpostman.request.NXToyBoaraRequest;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCommunityRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyIASRequest;
import com.callalin.core.requestpostman.request.NXToyIMSRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.request.RequestHeaderDecorator;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXWAFErrorObserver;
import com.callalin.platform.games.GameIdentifiers;
import com.callalin.platform.games.Games;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NXToyRequestPostman {
	/**
	 * Receives token refresh and token deletion notices; each use checks for null, so setting null
	 * turns both notices off.
	 */
	private NXPToyTokenUpdateEvent toyTokenUpdateEvent;
	/**
	 * One queue serves both the sync and the async path, so all requests from this instance share
	 * its dispatcher threads.
	 */
	private RequestQueue requestQueue;

	/**
	 * Instance constants that only the two-argument overloads use to build their default
	 * DefaultRetryPolicy.
	 */
	public final int MAX_RETRIES_COUNT = 1;
	public final int TIME_OUT_MILLISECONDS = 30000;

	/**
	 * Copy-on-write, so notifyWafError iterates a snapshot and an observer added during a
	 * notification does not disturb the loop.
	 */
	private List<NXWAFErrorObserver> observerList = new CopyOnWriteArrayList<>();

	/**
	 * The holder class is initialised on the first call here, and class initialisation runs once,
	 * so every caller gets the same instance; the public constructor can still build separate
	 * instances, each with its own queue.
	 */
	public static NXToyRequestPostman getInstance(){
		return Singleton.instance;
	}

	private static class Singleton {
		private final static NXToyRequestPostman instance = new NXToyRequestPostman();
	}

	public NXToyRequestPostman() {
		//request queue not cache
		requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		// Starting the queue launches its dispatcher threads; requests added to a queue that was
		// never started would never be sent.
		requestQueue.start();
		// Token refreshes and deletions go to the publisher, which tells the session and the in-app account cache.
		toyTokenUpdateEvent = NXPToyTokenEventPublisherImpl.INSTANCE;
	}

	/**
	 * Replaces the default publisher; passing null stops both token update and token delete
	 * notices.
	 */
	public void setToyTokenUpdateEventListener(NXPToyTokenUpdateEvent toyTokenUpdateEvent) {
		this.toyTokenUpdateEvent = toyTokenUpdateEvent;
	}

	public NXToyResult postSyncRequest(final NXToyRequest request) {
		// With Volley's default backoff multiplier of 1, this policy allows two attempts: the
		// first times out after 30000 ms, and the retry after 30000 + 30000 × 1 = 60000 ms.
		return postSyncRequest(request, new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public NXToyResult postSyncRequest(final NXToyRequest request, int initialTimeoutMs, int maxNumRetries) {
		return postSyncRequest(request, new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	private NXToyResult postSyncRequest(final NXToyRequest request, RetryPolicy retryPolicy) {
		// Installed before anything below reads the request's header map, including the log line
		// and the Volley request's getHeaders.
		request.setRequestHeaderDecorator(getRequestHeaderDecorator());

		// TODO : 로그 레벨에 따라서 네트워크 로그를 모두 출력하는 것으로 추후 변경 필요
		ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " " + request.getHttpURL() + "\n" + "header:" + NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader()) + "\n" + 	"body:" + NXJsonUtil.toPrettyPrintingJsonString(new String(request.getMessageBody())));
		// The future serves as both the success and the error listener of the Volley request, and
		// get below blocks the calling thread until one of them fires or the wait times out.
		RequestFuture<byte[]> future = RequestFuture.newFuture();     //blocking Operation
		// Headers and body are read from the app request each time Volley asks for them, so every
		// attempt under the retry policy reads the values current at that moment.
		Request<byte[]> toyRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), future, future) {
			@Override
			public Map<String, String> getHeaders() {
				return request.getMessageHeader();
			}

			@Override
			public byte[] getBody() {
				return request.getMessageBody();
			}
		};

		// This same policy instance is read by the wait loop below, which is how the wait learns
		// of Volley's retries.
		toyRequest.setRetryPolicy(retryPolicy);

		requestQueue.add(toyRequest);
		byte[] response;

		NXToyResult toyResult;

		try {
			// This wait follows the retry policy that was passed in. It waits one current timeout
			// at a time and keeps waiting while the policy moves on to further attempts, so a
			// retry that is still running is not cut off.
			int lastRetryCount = -1;
			while (true) {
				try {
					// Worked case with the default policy: the first wait lasts 30000 ms at retry
					// count 0, and since 0 differs from -1 the loop waits again. If Volley has
					// retried by then, the count is 1 and the wait lasts 60000 ms. A timeout only
					// escapes once a wait ends with the same count as the wait before it.
					response = future.get(retryPolicy.getCurrentTimeout(), TimeUnit.MILLISECONDS);
					break;
				} catch (TimeoutException e) {
					// No new attempt started during the last wait, so Volley is not retrying and
					// the timeout is final.
					if (retryPolicy.getCurrentRetryCount() == lastRetryCount)
						throw e;
					lastRetryCount = retryPolicy.getCurrentRetryCount();
				}
			}
		} catch (ExecutionException e) {
			//Response error
			if(e.getCause() instanceof VolleyError) {
				VolleyError volleyError = (VolleyError) e.getCause();
				toyResult = convertVolleyErrorToToyResult(volleyError, request);
				// The body is zeroed only after the result has been built, because the converters
				// do not read it.
				clearMessageBody(request);
				return toyResult;
			} else {
				ToyLog.d("Catch exception. message is " + e.getMessage());
				toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),"Fail to post request.",
						NXToyRequestPostman.class.getSimpleName() + " fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
				clearMessageBody(request);
				return toyResult;
			}
		} catch (InterruptedException e) {
			ToyLog.d("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());
			toyResult  = NXNetworkUtil.makeErrorResult( NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(),"Catch interrupt signal exception, but not receive response.",
					request.getClass().getSimpleName() + " catch interrupt signal exception, but not receive response. fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
			clearMessageBody(request);
			return toyResult;
		} catch (TimeoutException e) {
			ToyLog.d("Catch Network time out, Please check your network environment. ") ;
			toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.NETWORK_TIMEOUT.getCode(),"Network time out.",
					NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + e, request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
			return toyResult;
		}

		// Bolt responses arrive encrypted, so they are decrypted with the request's own crypto
		// type and key before JSON parsing. A decrypt failure returns PARSE_ERR1 on this path.
		if(request instanceof NXToyBoltRequest){
			NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
			String jsonString;
			try {
				jsonString = decryptResponse(response, boltRequest.getDecryptType(), boltRequest.getCryptoKey());
				if(NXStringUtil.isNotNull(jsonString))
					ToyLog.dd("### HTTPResponse : " + jsonString);
			} catch (Exception e) {
				e.printStackTrace();
				ToyLog.d("### HTTPResponse. Decrypt fail, and catch exception. message is " + e.getMessage());
				toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Response decrypt fail.", NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is "  +e.getMessage(), request.getResultClass());
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
				clearMessageBody(request);
				return toyResult;
			}

			toyResult = convertResponseToToyResult(jsonString, request.getResultClass());
			// 토큰이 만료된 경우 토큰을 갱신한 뒤 요청을 다시 보낸다.
			if(toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
				// The refresh is itself a blocking call through this method with the default
				// policy, so the calling thread waits for both the refresh and the resend.
				toyResult = postSyncRequest(new NXToyCreateNPTokenRequest());
				if(toyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
					// The cast relies on the token request's result class being
					// NXToyCreateTokenResult whenever it reports success.
					String newToken = ((NXToyCreateTokenResult)toyResult).result.npToken;
					ToyLog.d("Refresh token success.");
					if(toyTokenUpdateEvent !=null)
						toyTokenUpdateEvent.onUpdateToken(boltRequest.getAuthRequestCredential().getGuid(), newToken);
					boltRequest.updateNpToken(newToken);

					// The resend runs before any clearMessageBody call on this request, and it
					// uses the default retry policy rather than the one passed to this call. Its
					// result is returned as is.
					return postSyncRequest(boltRequest);
				} else {
					ToyLog.e("Refresh token fail.");
					// Whatever error the token request reported is replaced here by
					// INVALID_NETWORK, so callers see one code for every refresh failure.
					toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
					NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
					clearMessageBody(boltRequest);
					return toyResult;
				}
			}
		}
		else if(request instanceof NXToyPushRequest) {
			toyResult = convertResponseToToyResult(new String(response), request.getResultClass());
		}
		else if(request instanceof NXToyStoreRequest) {
			toyResult = convertResponseToToyResult(new String(response), request.getResultClass());
		}
		else if(request instanceof NXToyCommunityRequest) {
			toyResult = convertResponseToToyResult(new String(response), request.getResultClass());
		}
		else{
			toyResult = convertResponseToToyResult(new String(response), request.getResultClass());
		}
		clearMessageBody(request);
		// This logs the raw bytes, so for Bolt requests it shows the undecrypted body.
		String responseJson = new String(response);
		ToyLog.dd("### HTTPSyncResponse :" + request.getHttpURL() + "\noriginalResponse : " +	NXJsonUtil.toPrettyPrintingJsonString(responseJson));
		return toyResult;
	}

	private RequestHeaderDecorator getRequestHeaderDecorator() {
		// Copies the incoming map, or starts an empty one when it is null, so the caller's map is
		// never changed. It then writes six identity headers, replacing any entries already under
		// those keys.
		return (requestHeader) -> 	{

			final Map<String, String> newHeaderMap;
			if(requestHeader != null)  {
				newHeaderMap = new HashMap<>(requestHeader);
			} else {
				newHeaderMap = new HashMap<>();
			}

			final GameIdentifiers gameIdentifiers = Games.getInstance();
			// Read each time the decorator runs, so the headers reflect the session at send time;
			// the credential is dereferenced without a null check.
			final NXPAuthRequestCredential sessionRequestCredential = NXToySessionManager.getInstance().getAuthRequestCredential();
			// 게임 식별 정보를 헤더에 추가한다.
			newHeaderMap.put("gid", NXPApplicationConfigManager.getInstance().getServiceId());
			// Every value except gid passes through NXStringUtil.getOrEmpty; gid is stored exactly
			// as the config manager returns it.
			newHeaderMap.put("guid", NXStringUtil.getOrEmpty(sessionRequestCredential.getGuid()));
			newHeaderMap.put("gsid", NXStringUtil.getOrEmpty(gameIdentifiers.getNXCMDServerID()));
			newHeaderMap.put("gcid", NXStringUtil.getOrEmpty(gameIdentifiers.getCharacterID()));
			newHeaderMap.put("world_id", NXStringUtil.getOrEmpty(gameIdentifiers.getWorldID()));
			newHeaderMap.put("channel_id", NXStringUtil.getOrEmpty(gameIdentifiers.getChannelID()));

			return  newHeaderMap;
		};
	}

	public void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback){
		// Same default policy as the sync path: a 30000 ms first attempt and one retry at 60000
		// ms.
		postRequest(request, new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, MAX_RETRIES_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT), completionCallback);
	}

	public void postRequest(final NXToyRequest request, int initialTimeoutMs, int maxNumRetries, final NXToyRequestListener completionCallback){
		postRequest(request, new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT), completionCallback);
	}

	public void postRequest(final NXToyRequest request, RetryPolicy retryPolicy, final NXToyRequestListener completionCallback){
		// Installed before the headers are read for logging and by Volley, as on the sync path.
		request.setRequestHeaderDecorator(getRequestHeaderDecorator());

		// TODO : 로그 레벨에 따라서 네트워크 로그를 모두 출력하는 것으로 추후 변경 필요
		ToyLog.dd("### HTTPRequest : \n" + request.getMethod() + " " + request.getHttpURL() + "\n" + "header:" + NXJsonUtil.toPrettyPrintingJsonString(request.getMessageHeader()));

		// Runs on the queue's delivery thread once Volley has a response. Each branch either hands
		// a result to completionCallback or, for an expired token, passes that duty on to the
		// refresh callback.
		Response.Listener<byte[]> successListener = (response) -> 	{
			NXToyResult toyResult;

			if(request instanceof NXToyBoltRequest) {
				NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
				String jsonString;
				String requestClassName = request.getClass().getSimpleName();

				try {
					jsonString = decryptResponse(response, boltRequest.getDecryptType(), boltRequest.getCryptoKey());
					ToyLog.dd("### " + requestClassName + " HTTPResponse : " + jsonString);
				} catch (Exception e) {
					e.printStackTrace();
					ToyLog.d("### " + requestClassName + " Decrypt fail, and catch exception. message is " + e.getMessage());
					// Decrypt failures are reported as PARSE_ERR5 on this path, whereas the sync
					// path uses PARSE_ERR1 for the same failure.
					toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(), " fail to decrypt.", NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + e.getMessage(), boltRequest.getResultClass());
					NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
					clearMessageBody(request);
					if(completionCallback != null)
						completionCallback.onComplete(toyResult);
					return;
				}

				toyResult = convertResponseToToyResult(jsonString, boltRequest.getResultClass());
				// After the delete notice the code falls through, so the caller still receives the
				// AUTH_NOT_VALID result, and the body is cleared below.
				if(toyResult.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()) {
					// 인증정보 없는 토큰을 삭제
					// Without a token there is none to drop.
					if(toyTokenUpdateEvent !=null && boltRequest.getNpToken() != null){
						toyTokenUpdateEvent.onDeleteToken(boltRequest.getAuthRequestCredential().getGuid(), boltRequest.getNpToken());
					}
				}
				else if(toyResult.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
					ToyLog.d("Refresh token due to token expired.");
					// The refresh goes through the async path with the default policy. On success
					// the request is sent again with the new token, and the caller's callback
					// receives only the result of that resend.
					postRequest(new NXToyCreateNPTokenRequest(), (toyResult1) -> {
						if(toyResult1.errorCode ==NXToyErrorCode.SUCCESS.getCode()) {
							String newToken = ((NXToyCreateTokenResult)toyResult1).result.npToken;
							ToyLog.d("Refresh token success.");
							if(toyTokenUpdateEvent !=null)
								toyTokenUpdateEvent.onUpdateToken(boltRequest.getAuthRequestCredential().getGuid(), newToken);
							boltRequest.updateNpToken(newToken);

							postRequest(boltRequest, completionCallback);
						} else {
							ToyLog.e("Fail to refresh token.");
							// As on the sync path, the refresh request's own error is replaced by
							// INVALID_NETWORK.
							toyResult1 = NXNetworkUtil.makeErrorResult( NXToyErrorCode.INVALID_NETWORK.getCode(),"Token refresh fail.", "Token refresh fail.", request.getResultClass());
							NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult1);
							clearMessageBody(boltRequest);
							if(completionCallback != null)
								completionCallback.onComplete(toyResult1);
						}
					});
					// Returning here skips the clearing and the callback below: the body must stay
					// intact for the resend, and the refresh callback answers the caller instead.
					return;
				}
			}
			else if(request instanceof NXToyBoaraRequest) {
				String jsonString = new String(response);
				ToyLog.dd("### HTTPResponse : " + jsonString);
				toyResult = convertBoaraResponseToToyResult(jsonString, request.getResultClass());
			} 
			else{
				String jsonString = new String(response);
				ToyLog.dd("### HTTPResponse : " + jsonString);
				toyResult = convertResponseToToyResult(jsonString, request.getResultClass());
			}
			clearMessageBody(request);
			if(completionCallback != null)
				completionCallback.onComplete(toyResult);
		};

		// The lambda parameter is named VolleyError and holds the error instance. IAS and IMS
		// requests use the insign converter, which reads the whole error body into the result
		// class; every other request type uses the key-based converter.
		Response.ErrorListener errorListener = (VolleyError) -> {
			NXToyResult toyResult;

			if(request instanceof NXToyIASRequest || request instanceof NXToyIMSRequest){
				toyResult = convertVolleyInsignErrorToToyResult(VolleyError, request);
			} else {
				toyResult  = convertVolleyErrorToToyResult(VolleyError, request);
			}

			clearMessageBody(request);
			if(completionCallback != null)
				completionCallback.onComplete(toyResult);
		};

		// As on the sync path, Volley reads headers and body from the app request on each attempt.
		Request<byte[]> toyRequest = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), successListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				return request.getMessageHeader();
			}

			@Override
			public byte[] getBody() {
				return request.getMessageBody();
			}
		};

		toyRequest.setRetryPolicy(retryPolicy);
		// The queue already uses NoCache; this also marks the request itself as uncacheable.
		toyRequest.setShouldCache(false);
		requestQueue.add(toyRequest);
	}

	/**
	 * Only a non-empty string that parses to a JSON object is rewritten. Its top-level code and
	 * message fields are renamed to errorCode and errorText, and then the common parser runs.
	 * Empty strings and other JSON reach that parser unchanged.
	 */
	private NXToyResult convertBoaraResponseToToyResult(String jsonString, Class<? extends NXToyResult> responseResultTypeClass){
		if(jsonString != null && jsonString.length() > 0) {
			JsonElement jsonElement = JsonParser.parseString(jsonString);
			if (jsonElement !=null && jsonElement.isJsonObject()) {
				JsonObject jsonObject = jsonElement.getAsJsonObject();
				NXJsonUtil.changeFieldName(jsonObject, "code", "errorCode");
				NXJsonUtil.changeFieldName(jsonObject, "message", "errorText");

				jsonString = jsonObject.toString();
			}
		}

		return convertResponseToToyResult(jsonString, responseResultTypeClass);
	}


	/**
	 * Tries three cases in order. A null result class gives PARSE_ERR3. A null or empty body
	 * counts as success, with a result built by makeErrorResult carrying the SUCCESS code.
	 * Otherwise the JSON is parsed, and a parse failure gives PARSE_ERR1 with the raw JSON as its
	 * detail text.
	 */
	private NXToyResult convertResponseToToyResult(String jsonString, Class<? extends NXToyResult> resultClass){
		NXToyResult toyResult;

		if (resultClass == null) {
			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(),
					NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail", "Response parsing fail", resultClass);
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

			return  toyResult;
		}

		if(jsonString == null || jsonString.length() == 0){
			return NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);
		}

		try{
			toyResult = NXJsonUtil.fromObject(jsonString, resultClass);
		} catch (Exception e){
			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(),
					NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class", jsonString, resultClass);
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
		}

		return toyResult;
	}

	//postSyncRequest, 와 postRequest에 있는 에러처리에서 동일하게 사용되는 부분의 메소드 부분
	private NXToyResult convertVolleyErrorToToyResult(VolleyError volleyError, NXToyRequest request) {
		NXToyResult toyResult ;

		toyResult = parseVolleyCommonError(volleyError, request);

		if(toyResult != null) {
			return toyResult;
		}

		//HTTP Status Code 403 이면서 Bolt request 인 경우 WAF IP 차단 여부를 확인한다.
		if(volleyError.networkResponse != null
				&& volleyError.networkResponse.statusCode == 403
				&& request instanceof NXToyBoltRequest){
			// The 403 body is parsed into the request's own result class. If its code is not the
			// WAF block code, this result is dropped and the status-code mapping below decides. In
			// Volley a 403 arrives as an AuthFailureError, which that mapping accepts for Bolt
			// requests.
			toyResult = convertResponseToToyResult(new String(volleyError.networkResponse.data), request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
			if (toyResult.errorCode == NXToyErrorCode.TOYSERVER_WAF_IP_BLOCK.getCode()) {
				notifyWafError(toyResult.errorCode);
				return toyResult;
			}
		}

		if(volleyError instanceof ServerError
				|| (volleyError instanceof AuthFailureError && (request instanceof NXToyBoltRequest || request instanceof NXPToyEveRequest))) {
			if(volleyError.networkResponse != null) {
				JsonObject jsonObject;
				String responseErrorString = new String(volleyError.networkResponse.data);
				try{
					JsonElement jsonElement = JsonParser.parseString(responseErrorString);
					// A body that parses to JSON null, an array or a primitive cannot supply error
					// fields, so it is reported as PARSE_ERR1 just like text that is not JSON.
					if (jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
						ToyLog.d("Catch Server error, but Error string is null or not Json String. " + responseErrorString);
						toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.PARSE_ERR1.getCode(),"Error string is null or not Json String.",
								NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + responseErrorString, request.getResultClass());
						NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
						return toyResult;
					}

					jsonObject = jsonElement.getAsJsonObject();
					ToyLog.d("Server error, Json Error String : "+jsonObject);
				} catch(JsonParseException jsonParseException) {
					ToyLog.e("Catch Server error, but string is not Json String. " + responseErrorString);
					toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.PARSE_ERR1.getCode(),"Error string is not Json String.",
							NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + responseErrorString, request.getResultClass());
					NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
					return toyResult;
				}
				int statusCode = volleyError.networkResponse.statusCode;
				// Each server family uses its own key names. For example, a Bolt body with
				// errorCode and errorText but no errorDetail makes get return null, and
				// getAsString then throws a NullPointerException, which is caught and turned into
				// PARSE_ERR1.
				if(statusCode >= 400 && statusCode < 500) {
					//with json response
					if(request instanceof NXToyPushRequest) {
						try {
							toyResult = NXNetworkUtil.makeErrorResult(jsonObject.get("errorCode").getAsInt(),
									jsonObject.get("error").getAsString(),
									jsonObject.get("errorDescription").getAsString(), request.getResultClass());
						} catch (NullPointerException e) {
							ToyLog.e("NXToyPushRequest Fail to parsing ErrorResponse, jsonObject:" + jsonObject);
							String errMsg = NXToyRequestPostman.class.getSimpleName() + " fail to json parsing, message is "+ e.getMessage();
							toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.PARSE_ERR1.getCode(), "Response parsing fail.", errMsg, request.getResultClass());
						}
					}
					else if(request instanceof NXToyBoltRequest || request instanceof NXPToyEveRequest) {
						try {
							toyResult = NXNetworkUtil.makeErrorResult(jsonObject.get("errorCode").getAsInt(),
									jsonObject.get("errorText").getAsString(),
									jsonObject.get("errorDetail").getAsString(), request.getResultClass());
						} catch (NullPointerException e) {
							ToyLog.e("NXToyBoltRequest Fail to parsing ErrorResponse, jsonObject:" + jsonObject);
							String errMsg = NXToyRequestPostman.class.getSimpleName() + " fail to json parsing, message is "+ e.getMessage();
							toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.PARSE_ERR1.getCode(), "Response parsing fail.", errMsg, request.getResultClass());
						}
					}
					else if(request instanceof NXToyStoreRequest) {
						try {
							toyResult = NXNetworkUtil.makeErrorResult(jsonObject.get("error_code").getAsInt(),
									jsonObject.get("error").getAsString(),
									jsonObject.get("error_description").getAsString(), request.getResultClass());
						} catch (NullPointerException e) {
							ToyLog.e("NXToyStoreRequest Fail to parsing ErrorResponse, jsonObject:" + jsonObject);
							String errMsg = NXToyRequestPostman.class.getSimpleName() + " fail to json parsing, message is "+ e.getMessage();
							toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.PARSE_ERR1.getCode(), "Response parsing fail.", errMsg, request.getResultClass());
						}
					}
					else if(request instanceof NXToyCommunityRequest) {
						// Community requests tolerate missing keys instead of failing: a missing
						// errorCode becomes COMMUNITY_UNKNOWN_ERROR and missing texts become empty
						// strings.
						JsonElement errorCode = jsonObject.get("errorCode");
						JsonElement error = jsonObject.get("error");
						JsonElement errorDescription = jsonObject.get("errorDescription");

						toyResult = NXNetworkUtil.makeErrorResult( errorCode != null ? errorCode.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(),
								error != null ? error.getAsString() : "",
								errorDescription != null ? errorDescription.getAsString() : "", request.getResultClass());
					}
					else {
						toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.UNKNOWN_ERROR.getCode(),"Unknown request type.",
								NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.", request.getResultClass());
					}
				}
				else if(statusCode >=500 && statusCode < 600) {
					// Only 500 and 503 from community requests carry a parsed body; every other
					// 5xx gives the fixed internal-server-error result.
					if((statusCode == 500 || statusCode == 503) && request instanceof  NXToyCommunityRequest) {
						JsonElement errorCode = jsonObject.get("errorCode");
						JsonElement error = jsonObject.get("error");
						JsonElement errorDescription = jsonObject.get("errorDescription");

						toyResult = NXNetworkUtil.makeErrorResult(errorCode != null ? errorCode.getAsInt() : NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(),
								error != null ? error.getAsString() : "",
								errorDescription != null ? errorDescription.getAsString() : "", request.getResultClass());
					}
					else {
						toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "Internal server error.",
								"Request success but toy internal server error. Please Check Toy Server environment.", request.getResultClass());
					}
				}
				else if(statusCode >= 200 && statusCode < 300) {
					toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Need to redirection.", "Request success but need to redirection. Please Check Toy's request postman.", request.getResultClass());
				}
				else if(statusCode >= 300 && statusCode < 400) {
					toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(), "Need to additional action.", "Request success but need to additional action. Please Check Toy's request postman.", request.getResultClass());
				}
				else {
					toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),request.getResultClass() + "Unknown error","Please Check toy's request postman.", request.getResultClass());
				}

				// Applied to the result of every status branch above, so localisation happens once
				// whichever branch built the result.
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
				ToyLog.e("Convert Error response to error Result, HttpStatusCode : "+ statusCode + ", Error result is : \n " + toyResult);
			} else {
				// A ServerError or AuthFailureError that carries no network response has no body
				// or status to read, so it is reported as INVALID_ARGS.
				ToyLog.d("Catch Server error, but not returns more detail info. " + volleyError.getMessage());
				toyResult  = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),"Server error, but not returns more detail info.",
						NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + volleyError.getMessage(), request.getResultClass());
				NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
			}

			return toyResult;
		}
		else {
			ToyLog.e("Fail to convert error result. UnknownError. requestUrlString:" + request.getHttpURL() + ", volleyError:" + volleyError);
			return NXNetworkUtil.makeErrorResult( NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Fail to convert errorResponse ",
					request.getResultClass() + " fail to convert error result. UnknownError.", request.getResultClass());
		}
	}

	/**
	 * Same first stage as the key-based converter, but it accepts ServerError and AuthFailureError
	 * for any request passed in. There is no WAF check, and the body is read whole into the result
	 * class.
	 */
	private NXToyResult convertVolleyInsignErrorToToyResult(VolleyError volleyError, NXToyRequest request) {
		NXToyResult toyResult ;

		toyResult = parseVolleyCommonError(volleyError, request);

		if(toyResult!=null) {
			return toyResult;
		}

		if(volleyError instanceof ServerError || volleyError instanceof AuthFailureError) {
			toyResult = handleVolleyInsignServerError(volleyError, request);
		}
		else {
			ToyLog.e("Fail to convert error result. UnknownError. requestUrlString:" + request.getHttpURL() + ", volleyError:" + volleyError);
			return NXNetworkUtil.makeErrorResult( NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Fail to convert errorResponse ",
					request.getResultClass() + " fail to convert error result. UnknownError.", request.getResultClass());
		}

		return toyResult;
	}
	/**
	 * INSIGN 서버 에러 응답을 결과로 변환한다.
	 * JSON 객체가 아닌 응답은 파싱 에러로 처리한다.
	 */
	private NXToyResult handleVolleyInsignServerError(VolleyError volleyError, NXToyRequest request){
		// Builds error texts with getErrorText for the current locale, instead of converting a
		// finished result as the other converters do.
		NXToyResult toyResult;

		if(volleyError.networkResponse != null) {
			JsonElement jsonElement;
			String responseErrorString = new String(volleyError.networkResponse.data);
			try {
				jsonElement = JsonParser.parseString(responseErrorString);
				if (jsonElement == null || jsonElement.isJsonNull() || !jsonElement.isJsonObject()) {
					// Thrown inside the try so that a body that is not a JSON object takes the
					// same catch path as text that is not JSON at all.
					throw new JsonParseException("Error string is not Json String.");
				}
			} catch (JsonParseException jsonParseException) {
				ToyLog.e("Catch Server error, but string is not Json String. " + responseErrorString);

				String errorText = NXNetworkUtil.getErrorText(NXToyCommonPreferenceController.getInstance().getLocale(), NXToyErrorCode.PARSE_ERR1.getCode());
				String errMsg = NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + responseErrorString;

				toyResult = NXNetworkUtil.makeErrorResult( NXToyErrorCode.PARSE_ERR1.getCode(), errorText, errMsg, request.getResultClass());
				return toyResult;
			}

			ToyLog.d("Server error, Json Error String : " + jsonElement.getAsJsonObject());
			int statusCode = volleyError.networkResponse.statusCode;
			// A 3xx status gives NEED_ADDITIONAL_ACTION; any other status has the whole error body
			// parsed into the request's result class, so the server's own fields become the
			// result.
			if(statusCode >= 300 && statusCode < 400) {
				toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(), "Need to additional action.", "Request success but need to additional action. Please Check Toy's request postman.", request.getResultClass());
			} else {
				toyResult = NXJsonUtil.fromObject(responseErrorString,request.getResultClass());
			}
		} else {
			ToyLog.d("Catch Server error, but not returns more detail info. " + volleyError.getMessage());
			String errorText = NXNetworkUtil.getErrorText(NXToyCommonPreferenceController.getInstance().getLocale(), NXToyErrorCode.INVALID_ARGS.getCode());
			String errMsg = NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + volleyError.getMessage();

			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(),errorText, errMsg, request.getResultClass());
		}

		return toyResult;
	}

	@Nullable
	private static NXToyResult parseVolleyCommonError(VolleyError volleyError, NXToyRequest request){
		NXToyResult toyResult;

		if(volleyError == null || request == null) {
			ToyLog.d("VolleyError is null or request is null.");
			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(),"VolleyError or request is null.", NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null.", request.getResultClass());
			NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);
			return toyResult;
		}

		if(volleyError.getCause() instanceof UnknownHostException) {
			UnknownHostException unknownHostException = (UnknownHostException) volleyError.getCause();
			ToyLog.d("Catch Network unavailable exception, Please check your network environment. " + unknownHostException.getMessage());
			String errMsg = NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + unknownHostException.getMessage();
			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "Network unavailable.", errMsg, request.getResultClass());
		}
		else if(volleyError.getCause() instanceof  ConnectException
				|| volleyError instanceof NoConnectionError) {
			String errMsg = NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + volleyError;
			ToyLog.d("Catch Connect exception, Please check Toy Server environment. " + volleyError.getMessage());
			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Network connection exception.", errMsg, request.getResultClass());
		}

		else if(volleyError instanceof TimeoutError) {
			String errMsg = NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + volleyError;
			ToyLog.d("Catch Network time out, Please check your network environment. " + volleyError.getMessage());
			toyResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.", errMsg, request.getResultClass());
		}
		else if(volleyError instanceof ParseError) {
			String errMsg = NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + volleyError;

			toyResult  = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Fail to parsing ErrorResponse.", errMsg, request.getResultClass());
			ToyLog.e("Fail to parsing ErrorResponse, result:" + toyResult);
		}
		else {
			return null;
		}

		// Done once here for all four matched cases; the null return above skips it.
		NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), toyResult);

		return toyResult;
	}

	/**
	 * A fresh NXCrypto is built for every call. Any exception from decrypt propagates to the
	 * caller, which maps it to PARSE_ERR1 on the sync path or PARSE_ERR5 on the async path. The
	 * bytes are decoded with the platform default charset, which is UTF-8 on Android.
	 */
	private String decryptResponse(byte[] response, NXToyCryptoType cryptionType, long cryptoKey) throws Exception {
		ToyLog.d("Decrypt response using decrypt npsn key.");
		NXCrypto crypto = new NXCrypto();
		byte[] decrypt = crypto.decrypt(response, cryptionType, cryptoKey);

		return (new String(decrypt));
	}

	private void clearMessageBody(NXToyRequest request) {
		if(request == null)
			return;

		// Zeroes, in place, the array that getMessageBody returns; a null request or a null body
		// is ignored.
		byte[] messageBody = request.getMessageBody();
		if(messageBody != null){
			Arrays.fill(messageBody, (byte) 0);
		}
	}

	/**
	 * WAF 에러가 발생할 경우 알림을 받아야 할 대상을 추가함
	 */
	public void addWafErrorObserver(@NonNull NXWAFErrorObserver observer) {
		// The check uses the observer's equals, so registering an observer that is already in the
		// list adds no second entry.
		if(!observerList.contains(observer)) {
			observerList.add(observer);
		}
	}

	/**
	 * 서버로부터 WAF 에러가 발생하였음을 알림
	 */
	private void notifyWafError(int errorCode) {
		// Called only from the Bolt 403 branch, on whichever thread converts the error. Observers
		// are called in the order they were added, and an exception from one stops the rest.
		for(NXWAFErrorObserver observer : observerList) {
			observer.onWafError(errorCode);
		}
	}
}
