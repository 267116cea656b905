/*
 * Runs the ad-consent flow through the Consent SDK and reports the outcome to one registered
 * callback. requestStatus asks for updated consent information. When the status is UNKNOWN and the
 * request location is in the EEA or unknown, it builds a form whose listener shows it once loaded;
 * on close, the listener stores and reports the user's choice. Every other outcome, including a
 * failed update and a form error, reports the status that ConsentInformation already holds. The
 * manager is one per process, so setCallback must come before requestStatus or the result is
 * dropped.
 */
package ui;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Asks the Consent SDK for the user's ad consent and reports the status to one callback. Users in
 * the EEA whose consent is still unknown are shown the consent form first.
 */
public final class ConsentManager {
    private static final String PUBLISHER_ID = "pub-0000000000000000";
    private static final String PRIVACY_URL = "https://traffic-monitor.example/privacy";

    /**
     * Created on first use under the class lock in getInstance; later calls ignore their context
     * argument and return this one.
     */
    private static ConsentManager instance;

    /**
     * Always the application context taken in getInstance, so holding it does not pin an activity.
     */
    private final Context context;
    /**
     * Weak, so the shared manager does not keep a finished activity alive.
     */
    private WeakReference<ConsentCallback> callback = new WeakReference<>(null);

    public interface ConsentCallback {
        void onConsentStatusChanged(ConsentStatus consentStatus);
    }

    private ConsentManager(Context context) {
        this.context = context;
    }

    /**
     * One manager per process, holding the application context.
     */
    public static synchronized ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces the previous callback.
     */
    public void setCallback(ConsentCallback consentCallback) {
        // If the callback has been collected by the time a result arrives, notifyStatus skips the
        // report without notice.
        callback = new WeakReference<>(consentCallback);
    }

    /**
     * Updates the consent information, then reports the status; a failed update reports the
     * stored status.
     */
    public void requestStatus() {
        final ConsentInformation information = ConsentInformation.getInstance(context);
        information.requestConsentInfoUpdate(new String[] {PUBLISHER_ID},
                new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // Stays null when no form is needed, and also when getConsentForm cannot
                        // build one; both cases fall through to reporting the status directly.
                        ConsentForm form = null;
                        if (consentStatus == ConsentStatus.UNKNOWN
                                && information.isRequestLocationInEeaOrUnknown()) {
                            form = getConsentForm();
                        }
                        if (form != null) {
                            // Nothing is reported at this point; the report comes later from the
                            // form listener's close or error callback.
                            form.load();
                        } else {
                            notifyStatus(consentStatus);
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                        notifyStatus(information.getConsentStatus());
                    }
                });
    }

    /**
     * A form offering personalised and non-personalised ads. It shows itself once loaded, and the
     * choice made is stored and reported. Null only if the privacy address is malformed.
     */
    public ConsentForm getConsentForm() {
        URL privacyUrl;
        try {
            privacyUrl = new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            return null;
        }
        // A one-element array lets the anonymous listener reach the form built after it. It is
        // read only in onConsentFormLoaded, which runs after build has assigned it.
        final ConsentForm[] form = new ConsentForm[1];
        form[0] = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form[0].show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus,
                                                    Boolean userPrefersAdFree) {
                        // The choice is stored before it is reported, so a later failed update in
                        // requestStatus reports this status.
                        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                        notifyStatus(consentStatus);
                    }

                    @Override
                    public void onConsentFormError(String reason) {
                        notifyStatus(ConsentInformation.getInstance(context).getConsentStatus());
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        return form[0];
    }

    private void notifyStatus(ConsentStatus consentStatus) {
        ConsentCallback current = callback.get();
        if (current != null) {
            current.onConsentStatusChanged(consentStatus);
        }
    }
}
