package com.belnodex.platform.model.dto;

import java.util.List;

/**
 * The self-care mail a page asks for (parsed from its JSON), with the device information the app
 * adds below the page's body.
 */
public class SelfcareVarsDto {

    private String appName;
    private String subject;
    private String mailBody;
    private String recipient;
    private List<String> infoList;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The page's body followed by one line for each entry of the info list, when one is set.
     */
    public String getMailBody() {
        // A missing body counts as empty.
        StringBuilder body = new StringBuilder(mailBody == null ? "" : mailBody);
        // Example: body "Hi" with the list ["A", "B"] gives "Hi\n\nA\nB". A blank line separates
        // the body from the list. An empty list gives "Hi\n", and a null list gives the body
        // alone.
        if (infoList != null) {
            body.append("\n");
            for (String info : infoList) {
                body.append("\n").append(info);
            }
        }
        return body.toString();
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setInfoList(List<String> infoList) {
        this.infoList = infoList;
    }
}
