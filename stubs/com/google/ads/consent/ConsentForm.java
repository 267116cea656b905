// Stand-in for the Consent SDK's consent dialog (com.google.ads.consent.ConsentForm), which is not
// served here: nothing is displayed. load reports the form loaded; show reports it closed at once
// with the stored status unchanged and no ad-free preference.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public void load() {
        if (listener != null) {
            listener.onConsentFormLoaded();
        }
    }

    public void show() {
        if (listener != null) {
            listener.onConsentFormClosed(
                    ConsentInformation.getInstance(context).getConsentStatus(), false);
        }
    }

    public boolean isShowing() {
        return false;
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        /**
         * The privacy URL is ignored here; the real builder keeps it for the form's privacy-policy
         * link.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
