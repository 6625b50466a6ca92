/*
 * Tests the fingerprint-gated derived-key cache of WalletAPI on a Robolectric device. setUp
 * registers a fresh keystore provider, sets up a fingerprint sensor with one enrolled finger and
 * starts MainActivity, then imports one Ethereum wallet whose id every test uses. touch runs one
 * guarded call from start to end: it starts the call, waits for the dialog tagged "FP", performs
 * the user's action, awaits the result and then waits for the dialog to close. The tests cover
 * success, the three ways a user can end the prompt, retries after a bad read, and the cases
 * refused before any prompt appears.
 */
package org.elverex.imtoken.walletapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;

import java.security.Security;

import org.elverex.imtoken.MainActivity;
import org.elverex.imtoken.R;
import org.elverex.imtoken.TestHost;
import org.elverex.stubs.keystore.AndroidKeyStoreProvider;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {
    static final String PASSWORD = "Insecure Pa55w0rd";
    private AndroidKeyStoreProvider device;
    private WalletAPI api;
    private String id;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with a newly registered keystore provider,
        // one enrolled finger and a resumed activity.
        device = device(true);
        api = TestHost.module(WalletAPI.class);
        id = ((ReadableMap) TestHost.call(api, "importWalletFromMnemonic", TestHost.map("chainType", "ETHEREUM",
                "mnemonic", "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about",
                "path", "m/44'/60'/0'/0/0", "name", "bio", "password", PASSWORD, "passwordHint", "",
                "network", "MAINNET", "source", "MNEMONIC", "segWit", "NONE", "overwrite", true))).getString("id");
    }

    /** The device: a fresh AndroidKeyStore, a fingerprint sensor (enrolled or not), the app's activity. */
    static AndroidKeyStoreProvider device(boolean enrolled) {
        AndroidKeyStoreProvider keyStore = new AndroidKeyStoreProvider();
        // addProvider ignores a provider whose name is already installed, so the previous test's
        // instance is removed first; otherwise the new, empty store would never be used.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.addProvider(keyStore);
        // Fingerprint support depends on the feature flag, detected hardware and the enrolment
        // count; checkBiometricMode below changes to "none" when only the count drops to 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(enrolled ? 1 : 0);
        // prompt() looks up fragments through MainActivity.sInstance, so an activity must be
        // running before any guarded call shows its dialog.
        Robolectric.buildActivity(MainActivity.class).create().start().resume();
        return keyStore;
    }

    static ShadowFingerprintManager sensor() {
        // Shadow.extract returns Robolectric's shadow of the system FingerprintManager, through
        // which tests set enrolment and decide whether an authentication succeeds or fails.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    static DialogFragment prompt() {
        // Null while no dialog tagged "FP" is attached; touch and the tests poll on this.
        return (DialogFragment) MainActivity.sInstance.getFragmentManager().findFragmentByTag("FP");
    }

    static void click(int button) {
        // Only valid while the prompt is shown; getView() on a missing prompt would throw.
        prompt().getView().findViewById(button).performClick();
    }

    /** Calls a method that needs the finger: waits for the prompt, lets the user act, checks the prompt goes. */
    static Object touch(NativeModule module, String method, Object arg, Runnable user) {
        TestHost.Result result = TestHost.start(module, method, arg);
        // The user action waits for the prompt, because the sensor shadow can only answer an
        // authentication that has already started.
        TestHost.idleUntil(() -> prompt() != null);
        user.run();
        result.await();
        // Waiting for the dialog to close keeps the next touch from matching this prompt in its
        // own wait.
        TestHost.idleUntil(() -> prompt() == null);
        // A rejection is returned as its message, so callers can compare error codes such as
        // "biometrics_cancel" with assertEquals.
        if (result.error != null) {
            return result.error.getMessage();
        }
        return result.value;
    }

    static Object touch(NativeModule module, String method, Object arg) {
        return touch(module, method, arg, () -> sensor().authenticationSucceeds());
    }

    @Test
    public void checkBiometricMode() {
        assertEquals("fingerprint", TestHost.call(api, "checkBiometricMode", TestHost.map()));
        sensor().setDefaultFingerprints(0);
        // With the same sensor and no enrolled finger, the mode is "none" instead of
        // "fingerprint".
        assertEquals("none", TestHost.call(api, "checkBiometricMode", TestHost.map()));
    }

    @Test
    public void cachedDerivedKeyGivesBackTheWalletsKeyAndSigns() {
        ReadableMap cached = (ReadableMap) touch(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD));
        assertEquals("fingerprint", cached.getString("mode"));
        // Reading the cached key also needs the finger; the hex it returns must equal the key
        // WalletManager derives from the password.
        String key = ((ReadableMap) touch(api, "getDerivedKey", TestHost.map("id", id))).getString("derivedKey");
        assertEquals(NumericUtil.bytesToHex(WalletManager.getDerivedKey(id, PASSWORD)), key);

        // A signature made with an empty password plus the cached derivedKey must equal the one
        // made with the password.
        assertEquals(TestHost.call(api, "personalSign", TestHost.map("id", id, "data", "0x68656c6c6f", "password", PASSWORD)),
                TestHost.call(api, "personalSign", TestHost.map("id", id, "data", "0x68656c6c6f", "password", "", "derivedKey", key)));

        TestHost.call(api, "deleteDerivedKey", TestHost.map("id", id));
        // After deletion, getDerivedKey is rejected without a prompt, which is why reject is used
        // here instead of touch.
        assertEquals(BiometricProtectedData.KEYSTORE_KEY_ERROR, TestHost.reject(api, "getDerivedKey", TestHost.map("id", id)));
    }

    @Test
    public void userEndsThePromptWithCancelPasswordOrLockout() {
        assertEquals("biometrics_cancel", touch(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD),
                () -> click(R.id.biometric_cancel)));
        assertEquals("biometrics_password", touch(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD),
                () -> click(R.id.biometric_use_password)));
        // Lockout is sent straight to the callback of the running authentication rather than
        // through the shadow's success and failure helpers.
        assertEquals("biometrics_lockout", touch(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD),
                () -> pending().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts")));
    }

    static FingerprintManager.AuthenticationCallback pending() {
        // Reads Robolectric's private static field that holds the callback of the authentication
        // in progress.
        return ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
    }

    @Test
    public void nonMatchingFingerAndPartialReadKeepWaiting() {
        // Started by hand instead of through touch, so the state between the failed read and the
        // successful one can be checked.
        TestHost.Result result = TestHost.start(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD));
        TestHost.idleUntil(() -> prompt() != null);
        // A partial-read help message and a non-matching finger must both leave the call pending.
        pending().onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "Partial fingerprint detected");
        sensor().authenticationFails();
        String notRecognized = RuntimeEnvironment.getApplication().getString(R.string.fingerprint_not_recognized);
        TestHost.idleUntil(() -> notRecognized.equals(((TextView) prompt().getView()
                .findViewById(R.id.biometric_message)).getText().toString()));
        assertFalse(result.isDone());
        sensor().authenticationSucceeds();
        result.await();
        // The later match completes the same call, and its result carries the wallet id.
        assertEquals(id, ((ReadableMap) result.value).getString("id"));
    }

    @Test
    public void withoutEnrolledFingerprintNotSupported() {
        sensor().setDefaultFingerprints(0);
        assertEquals("biometrics_not_support", TestHost.reject(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD)));
    }

    @Test
    public void keyOutsideSecureHardwareOnlyOnEmulator() {
        // When the keystore reports keys outside secure hardware, caching is refused on an
        // ordinary model but allowed once the build model is the emulator's.
        device.setInsideSecureHardware(false);
        assertEquals("biometrics_not_support", TestHost.reject(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD)));
        ShadowBuild.setModel("Android SDK built for x86");
        assertEquals(id, ((ReadableMap) touch(api, "cacheDerivedKey", TestHost.map("id", id, "password", PASSWORD))).getString("id"));
    }
}
