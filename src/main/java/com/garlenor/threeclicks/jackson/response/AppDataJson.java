/*
 * Response data with eight string fields: the app name, help and about texts, contact and admin
 * emails, a phone number, and contact and share subjects.
 */
package com.garlenor.threeclicks.jackson.response;

public class AppDataJson extends BaseJson {
    private String name;
    private String help;
    private String about;
    /**
     * The underscored field names carry through to the accessors, such as getContact_email and
     * setContact_email. Any property name derived from those accessors therefore keeps the
     * underscore.
     */
    private String contact_email;
    private String admin_email;
    private String phone;
    private String contact_subject;
    /**
     * Every field starts as null and stays null until its setter runs, so readers must handle a
     * missing value.
     */
    private String share_subject;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public String getAdmin_email() {
        return admin_email;
    }

    public void setAdmin_email(String admin_email) {
        this.admin_email = admin_email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContact_subject() {
        return contact_subject;
    }

    public void setContact_subject(String contact_subject) {
        this.contact_subject = contact_subject;
    }

    public String getShare_subject() {
        return share_subject;
    }

    public void setShare_subject(String share_subject) {
        this.share_subject = share_subject;
    }
}
