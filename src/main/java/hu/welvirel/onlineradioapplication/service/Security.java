package hu.welvirel.onlineradioapplication.service;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase's JSON was signed by the store: the signature is an RSA (SHA1withRSA)
 * signature over the JSON, checked with the app's base64-encoded X.509 public key. Anything
 * missing or malformed fails the check.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private final String base64PublicKey;

    public Security(String base64PublicKey) {
        this.base64PublicKey = base64PublicKey;
    }

    public boolean verifyPurchase(String signedData, String signature) {
        // Any empty input fails here, before a key is parsed, so nothing empty reaches KeyFactory.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // These must be exactly the UTF-8 bytes the store signed; JSON reformatted in any way
            // fails verification.
            verifier.update(signedData.getBytes("UTF-8"));
            // A signature that is not valid base64 throws from decode and ends up false in the
            // catch below.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A key or signature that cannot be decoded or used never verifies.
            Log.e("Security", "verifyPurchase failed", e);
            return false;
        }
    }
}
