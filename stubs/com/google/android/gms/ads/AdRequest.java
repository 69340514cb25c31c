// Stand-in for Google Mobile Ads, an ad service that is not served here: a request that asks for nothing.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {

    public static class Builder {

        public Builder setBirthday(Date birthday) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
