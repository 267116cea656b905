// Stand-in for the Consent SDK's update listener (com.google.ads.consent.ConsentInfoUpdateListener),
// which is not served here.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
