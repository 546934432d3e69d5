/*
 * Tests that Security accepts a purchase only when its SHA1withRSA signature was made by the
 * private half of the Base64 public key it was built with. The test rejects a changed payload, an
 * empty signature, and an empty or null key.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyThePurchaseSignedWithTheKeyPasses() throws Exception {
        // A fresh RSA pair is generated on each run, so no stored key is involved.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String purchase = "{\"productId\":\"monthly\",\"purchaseToken\":\"abc\"}";
        // Signs the purchase's UTF-8 bytes and Base64-encodes the result without line wraps, the
        // same encoding used for the key.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(purchase.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(new Security(key).verifyPurchase(purchase, signature));
        // Changing "monthly" to "yearly" changes the signed bytes, so the same signature must
        // fail.
        assertFalse(new Security(key).verifyPurchase(purchase.replace("monthly", "yearly"), signature));
        assertFalse(new Security(key).verifyPurchase(purchase, ""));
        assertFalse(new Security("").verifyPurchase(purchase, signature));
        assertFalse(new Security(null).verifyPurchase(purchase, signature));
    }
}
