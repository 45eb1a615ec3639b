/*
 * Holds an error message in two variants, under the en and pl fields, each with its own getter and
 * setter; either field stays null until its setter is called.
 */
package com.garlenor.threeclicks.jackson.response.error;

import com.garlenor.threeclicks.jackson.response.BaseJson;

public class ErrorMessageJson extends BaseJson {
    private ErrorMessageContentJson en;
    private ErrorMessageContentJson pl;

    public ErrorMessageContentJson getEn() {
        return en;
    }

    public void setEn(ErrorMessageContentJson en) {
        this.en = en;
    }

    public ErrorMessageContentJson getPl() {
        return pl;
    }

    public void setPl(ErrorMessageContentJson pl) {
        this.pl = pl;
    }
}
