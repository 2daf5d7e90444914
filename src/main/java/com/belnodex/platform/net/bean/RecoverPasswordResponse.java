/*
 * Parses a password-recovery XML reply in which only the message element is required, and exposes
 * only that message through a getter.
 */
package com.belnodex.platform.net.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RecoverPasswordResponse {

    // Element names as the server sends them
    @Element(name = "a", required = false)
    private String success;

    @Element(name = "b", required = false)
    private String code;

    @Element(name = "c", required = false)
    private String reason;

    /**
     * Required, so a reply without this element makes parse throw; the other three fields stay
     * null when their elements are absent.
     */
    @Element(name = "d")
    private String message;


    /**
     * The bytes are decoded with the platform default charset; without a non-strict Root
     * annotation, Simple XML rejects elements that no field declares.
     */
    public static RecoverPasswordResponse parse(byte[] xml) throws Exception {

        Serializer serializer = new Persister();

        return serializer.read(RecoverPasswordResponse.class, new String(xml));
    }


    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RecoverPasswordResponse{" +
                "success='" + success + '\'' +
                ", code='" + code + '\'' +
                ", reason='" + reason + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
