/*
 * Encrypts or decrypts one byte array with an AES/CBC/PKCS7 key in AndroidKeyStore that can be
 * used only after a fingerprint match, keeping the ciphertext and IV as hex in SharedPreferences.
 * encryptData and decryptData set isEncrypt and call doFinalSync, which builds the cipher, starts
 * the sensor with that cipher as its CryptoObject, shows a dialog and blocks a background thread
 * on a latch for up to five minutes. The authentication callbacks, delivered on the main looper,
 * either finish the cipher work or store an error string, then release the latch; doFinalSync
 * throws any non-empty error as a TokenException.
 */
package org.elverex.imtoken.walletapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.google.common.base.Strings;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

import org.elverex.imtoken.MainActivity;
import org.elverex.imtoken.MainApplication;
import org.elverex.tokencore.foundation.utils.NumericUtil;
import org.elverex.tokencore.wallet.model.TokenException;

public class BiometricProtectedData extends FingerprintManagerCompat.AuthenticationCallback {
	public static final String BIOMETRICS_AUTH_FAILED = "biometrics_auth_failed";
	public static final String BIOMETRICS_LOCKOUT = "biometrics_lockout";
	public static final String BIOMETRICS_LOCKOUT_PERMANENT = "biometrics_lockout_permanent";
	public static final String BIOMETRICS_TIMEOUT = "biometrics_timeout";
	public static final String BIOMETRICS_PASSWORD = "biometrics_password";
	public static final String BIOMETRICS_CANCEL = "biometrics_cancel";
	public static final String BIOMETRICS_NOT_SUPPORT = "biometrics_not_support";

	public static final String KEYSTORE_KEY_ERROR = "keystore_key_error";
	public static final String KEYSTORE_ERROR = "keystore_error";

	private static final String KEYSTORE_ALIAS = "biometric_protected_data";
	private static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";

	private static final String BIOMETRIC_PROTECTED_DATA = "biometric_protected_data";
	private static final String SP_NAME = "biometric_protected_data";

	// The dialog's own help codes, outside the sensor's acquired codes (0 and up).
	public static final int HELP_USER_CANCEL = -1;
	public static final int HELP_USER_PASSWORD = -2;

	private CancellationSignal mCancellationSignal;
	private KeyStore mKeyStore;
	private Handler mUiHandler;
	private BiometricDialogV23 biometricDialogV23;
	/**
	 * Replaced for each operation with a count of one; each terminal callback counts it down to
	 * wake doFinalSync.
	 */
	private CountDownLatch mLatch;
	private String biometricError = null;

	/**
	 * Plaintext to encrypt on the way in; after a successful decrypt it holds the recovered
	 * plaintext that decryptData returns.
	 */
	private byte[] mData;

	/**
	 * Prefix for this data's two preference entries: dataKey "pin" is stored as "pin_iv" and
	 * "pin_data".
	 */
	private String mDataKey;

	private Context mContext;
	/**
	 * Read again in onAuthenticationSucceeded, so one instance has to finish an operation before
	 * starting the next.
	 */
	private boolean isEncrypt;

	/**
	 * Fails with BIOMETRICS_NOT_SUPPORT when there is no fingerprint hardware, no enrolled finger,
	 * or the keystore cannot be loaded; load(null) is required before AndroidKeyStore can be
	 * queried.
	 */
	public BiometricProtectedData(Context context, String dataKey) {
		this.mContext = context;
		this.mDataKey = dataKey;
		this.mUiHandler = new Handler(mContext.getMainLooper());
		FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(
		    MainApplication.getsInstance());
		if (!fingerprintManagerCompat.isHardwareDetected() || !fingerprintManagerCompat
		    .hasEnrolledFingerprints()) {
			throw new TokenException(BiometricProtectedData.BIOMETRICS_NOT_SUPPORT);
		}
		try {
			mKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
			mKeyStore.load(null);
		} catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
			throw new TokenException(BiometricProtectedData.BIOMETRICS_NOT_SUPPORT);
		}
	}

	/**
	 * The result is written to preferences by the success callback rather than returned, replacing
	 * earlier entries for this dataKey.
	 */
	void encryptData(byte[] data) {
		this.isEncrypt = true;
		this.mData = data;
		doFinalSync();
	}

	/**
	 * Needs entries from an earlier encryptData with the same dataKey; without them, reading the
	 * IV in createCipher throws KEYSTORE_KEY_ERROR before any scan starts.
	 */
	byte[] decryptData() {
		this.isEncrypt = false;
		doFinalSync();
		return mData;
	}

	private void doFinalSync() {
		final Cipher cipher = createCipher(isEncrypt);
		checkThread();
		// A fresh latch and a cleared error keep a previous operation's outcome from ending or
		// failing this one.
		this.mLatch = new CountDownLatch(1);
		this.biometricError = null;
		authenticate(cipher);
		try {
			// await returns false when five minutes pass with no terminal callback; throwTimeout
			// then cancels the scan and throws BIOMETRICS_TIMEOUT, while the finally block still
			// dismisses the dialog.
			if (!mLatch.await(5, TimeUnit.MINUTES)) {
				throwTimeout();
			}
		} catch (InterruptedException e) {
			// An interrupted wait cancels the scan and fails as a cancel, keeping the interrupt.
			Thread.currentThread().interrupt();
			mCancellationSignal.cancel();
			biometricError = BIOMETRICS_CANCEL;
		} finally {
			dismissDialog();
		}
		// An empty error, set for error code 0, passes this test, so the call returns as if it had
		// succeeded.
		if (!Strings.isNullOrEmpty(biometricError)) {
			throw new TokenException(biometricError);
		}

	}

	private void throwTimeout() {
		if (mCancellationSignal != null) {
			mCancellationSignal.cancel();
		}
		throw new TokenException(BiometricProtectedData.BIOMETRICS_TIMEOUT);
	}


	/**
	 * The caller blocks on the latch while callbacks and dialog updates are posted to the main
	 * looper, so waiting on the main thread would stall them until the timeout.
	 */
	private void checkThread() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new TokenException("Executing in main thread is forbidden");
		}
	}

	/**
	 * apply() writes asynchronously; the bytes are stored as hex strings under the names derived
	 * from mDataKey.
	 */
	private void persistEncrypted(byte[] iv, byte[] encryptedData) {
		SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SP_NAME, Context
		    .MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(mDataKey + "_iv", NumericUtil.bytesToHex(iv));
		editor.putString(mDataKey + "_data", NumericUtil.bytesToHex(encryptedData));
		editor.apply();
	}

	void deleteEncrypted() {
		SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SP_NAME, Context
		    .MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(mDataKey + "_iv");
		editor.remove(mDataKey + "_data");
		editor.apply();
	}

	private byte[] readIv() {
		String hex = readFromSp(mDataKey + "_iv");
		return NumericUtil.hexToBytes(hex);
	}

	private byte[] readEncrypted() {
		String hex = readFromSp(mDataKey + "_data");
		return NumericUtil.hexToBytes(hex);
	}

	private String readFromSp(String key) {
		SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SP_NAME, Context
		    .MODE_PRIVATE);
		if (!sharedPreferences.contains(key)) {
			throw new TokenException(KEYSTORE_KEY_ERROR);
		}
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Clears the whole preferences file, dropping the entries of every dataKey, not just this one.
	 */
	private void cleanSp() {
		SharedPreferences sharedPreferences = this.mContext.getSharedPreferences(SP_NAME, Context
		    .MODE_PRIVATE);
		sharedPreferences.edit().clear().apply();
	}

	/**
	 * The key is generated on first use under the one alias shared by all instances. Encryption
	 * leaves the IV to the cipher, which picks a fresh one that getIV reads back after doFinal;
	 * decryption restores the IV saved with the data.
	 */
	private Cipher createCipher(boolean encrypted) {
		final Cipher cipher;
		try {
			KeyGenerator keyGenerator;
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
			    KeyProperties.BLOCK_MODE_CBC + "/" +
			    KeyProperties.ENCRYPTION_PADDING_PKCS7);
			if (!mKeyStore.containsAlias(KEYSTORE_ALIAS)) {
				keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
				    ANDROID_KEYSTORE_PROVIDER);

				keyGenerator.init(
				    new KeyGenParameterSpec.Builder(KEYSTORE_ALIAS,
				        KeyProperties.PURPOSE_ENCRYPT |
				            KeyProperties.PURPOSE_DECRYPT)
				        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
				        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
				        .setUserAuthenticationRequired(true)
				        .build());
				keyGenerator.generateKey();
			}

			SecretKey key = (SecretKey) mKeyStore.getKey(KEYSTORE_ALIAS, null);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(key.getAlgorithm(),
			    ANDROID_KEYSTORE_PROVIDER);
			KeyInfo keyInfo = (KeyInfo) factory.getKeySpec(key, KeyInfo.class);
			boolean inSecureHardware = keyInfo.isInsideSecureHardware();
			// Only a key held in secure hardware is accepted, unless Build.MODEL looks like an
			// emulator.
			if (!inSecureHardware && !isInEmulator()) {
				throw new TokenException(BiometricProtectedData.BIOMETRICS_NOT_SUPPORT);
			}

			if (encrypted) {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(readIv()));
			}
		} catch (UnrecoverableKeyException | InvalidKeySpecException | InvalidKeyException |
		    NoSuchAlgorithmException | NoSuchPaddingException | KeyStoreException |
		    NoSuchProviderException | InvalidAlgorithmParameterException e) {
			// Any of these failures, including a KeyPermanentlyInvalidatedException (an
			// InvalidKeyException), wipes the key and every stored entry, so earlier ciphertext
			// can no longer be decrypted.
			cleanExistsKey();
			throw new TokenException(KEYSTORE_KEY_ERROR);
		}
		return cipher;
	}

	/**
	 * Preferences are cleared before the alias is deleted; a failed delete surfaces as
	 * KEYSTORE_ERROR with the keystore's message.
	 */
	private void cleanExistsKey() {
		try {
			cleanSp();
			mKeyStore.deleteEntry(KEYSTORE_ALIAS);
		} catch (KeyStoreException e) {
			throw new TokenException(KEYSTORE_ERROR + " Clean Key Failed: " + e
			    .getLocalizedMessage());
		}
	}

	/**
	 * Posted to the main looper because the dialog fragment has to be shown on the UI thread; the
	 * dialog gets this object as its callback.
	 */
	private void displayBiometricDialog() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				biometricDialogV23 = new BiometricDialogV23();
				biometricDialogV23.setBiometricCallback(BiometricProtectedData.this);
				biometricDialogV23.show(MainActivity.sInstance.getFragmentManager(),
				    "FP");
			}
		});
	}

	/**
	 * Called from both the success callback and doFinalSync's finally block; the null check makes
	 * the second call a no-op.
	 */
	private void dismissDialog() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (biometricDialogV23 != null) {
					biometricDialogV23.dismissAllowingStateLoss();
					biometricDialogV23 = null;
				}
			}
		});
	}

	/**
	 * A finger that does not match only triggers dialog feedback; the latch stays up and the
	 * sensor keeps scanning.
	 */
	private void recognitionFailed() {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (biometricDialogV23 != null) {
					biometricDialogV23.recognitionFailedFeedback();
				}
			}
		});
	}

	private boolean isInEmulator() {
		return Build.MODEL.contains("google_sdk")
		    || Build.MODEL.contains("Emulator")
		    || Build.MODEL.contains("Android SDK");
	}

	static String checkBiometricMode() {
		FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(
		    MainApplication.getsInstance());
		if (!fingerprintManagerCompat.isHardwareDetected() || !fingerprintManagerCompat
		    .hasEnrolledFingerprints()) {
			return "none";
		}
		return "fingerprint";
	}

	/**
	 * Callbacks arrive through a main-looper handler, and the dialog is posted only after
	 * authentication has been requested.
	 */
	private void authenticate(Cipher cipher) {
		mCancellationSignal = new CancellationSignal();
		Handler serviceCbHandler = new Handler(mContext.getMainLooper());
		FingerprintManagerCompat.CryptoObject cryptoObject = new FingerprintManagerCompat
		    .CryptoObject
		    (cipher);
		FingerprintManagerCompat.from(this.mContext).authenticate(cryptoObject,
		    0, mCancellationSignal, this, serviceCbHandler);
		this.displayBiometricDialog();
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
		Cipher cipher = result.getCryptoObject().getCipher();
		try {
			if (this.isEncrypt) {
				byte[] encryptedData = cipher.doFinal(mData);
				persistEncrypted(cipher.getIV(), encryptedData);
			} else {
				mData = cipher.doFinal(readEncrypted());
			}
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			// A padding or block-size failure wipes the key and all stored entries and reports
			// KEYSTORE_KEY_ERROR.
			cleanExistsKey();
			biometricError = KEYSTORE_KEY_ERROR;
		} finally {
			// Counting down in finally wakes the caller even when doFinal fails.
			mLatch.countDown();
		}
		dismissDialog();
	}

	@Override
	public void onAuthenticationFailed() {
		super.onAuthenticationFailed();
		recognitionFailed();
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		super.onAuthenticationHelp(helpMsgId, helpString);
		// Only the dialog's two codes end the flow: they set the error, cancel the sensor and
		// release the caller.
		switch (helpMsgId) {
		case HELP_USER_CANCEL:
			biometricError = BIOMETRICS_CANCEL;
			break;
		case HELP_USER_PASSWORD:
			biometricError = BIOMETRICS_PASSWORD;
			break;
		// The sensor's hints (a partial read, a dirty sensor, a finger moved too fast) return
		// without setting an error or releasing the latch.
		case 1021:
		case 1022:
		case 1023:
		default:
			// keep scan
			return;
		}
		// The cancel later produces FINGERPRINT_ERROR_CANCELED, which counts the latch down again;
		// a latch already at zero ignores that.
		mCancellationSignal.cancel();
		mLatch.countDown();
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		super.onAuthenticationError(errMsgId, errString);
		// Every error ends the flow: known codes map to this class's error strings, and the latch
		// is released at the end.
		switch (errMsgId) {
		case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
			biometricError = BIOMETRICS_LOCKOUT;
			break;
		case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
			biometricError = BIOMETRICS_LOCKOUT_PERMANENT;
			break;
		case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
			biometricError = BIOMETRICS_CANCEL;
			break;
		case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
			// A cancel that the help path or an interrupt asked for keeps the error set there.
			if (biometricError == null) {
				biometricError = BIOMETRICS_CANCEL;
			}
			break;
		case 0:
			biometricError = "";
			break;
		default:
			// Other codes pass the framework's message text through as the TokenException message.
			biometricError = errString.toString();
		}
		mLatch.countDown();
	}
}
