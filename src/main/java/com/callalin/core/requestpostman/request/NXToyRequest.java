package com.callalin.core.requestpostman.request;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of the legacy stack, sent by NXToyRequestPostman: method, server URL plus path, the
 * headers, the body bytes and the class the answer is parsed into.
 */
public class NXToyRequest {
    private NXToyRequestMethod method = NXToyRequestMethod.GET;
    private String httpURLWithoutPath = "";
    private String path = "";
    private final Map<String, String> messageHeader = new HashMap<>();
    private byte[] messageBody = new byte[0];
    private Class<? extends NXToyResult> resultClass = NXToyResult.class;
    @Nullable
    private RequestHeaderDecorator requestHeaderDecorator;

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMethod(NXToyRequestMethod method) {
        this.method = method;
    }

    /**
     * The server URL followed by the path added with addPathToHttpURL.
     */
    public String getHttpURL() {
        return httpURLWithoutPath + path;
    }

    public void setHttpURLWithoutPath(String httpURLWithoutPath) {
        this.httpURLWithoutPath = httpURLWithoutPath == null ? "" : httpURLWithoutPath;
    }

    public void addPathToHttpURL(String path) {
        if (path != null) {
            this.path = this.path + path;
        }
    }

    /**
     * The request's own headers, passed through the postman's decorator when one is set. The
     * returned map is a copy.
     */
    public Map<String, String> getMessageHeader() {
        Map<String, String> header = new HashMap<>(messageHeader);
        if (requestHeaderDecorator != null) {
            return requestHeaderDecorator.decorate(header);
        }
        return header;
    }

    /**
     * Adds the given headers, replacing those with the same names.
     */
    public void putMessageHeader(Map<String, String> header) {
        if (header != null) {
            messageHeader.putAll(header);
        }
    }

    /**
     * The body bytes themselves, not a copy, so the postman can clear them after sending. Null
     * means no body.
     */
    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        this.resultClass = resultClass;
    }

    public void setRequestHeaderDecorator(@Nullable RequestHeaderDecorator requestHeaderDecorator) {
        this.requestHeaderDecorator = requestHeaderDecorator;
    }
}
