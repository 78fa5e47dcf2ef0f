/*
 * Thin static wrappers over the Curve25519 library that generate key pairs, compute the shared
 * secret ILBleCrypto needs, and sign or verify. All of them except getCurve25519KeyPairWithType
 * use the BEST implementation, and createCurve25519Sign alone needs an instance.
 */
package com.veldevan.link.telvelia.auth.crypto;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

public class SecretHelper {

    /**
     * Combines the peer's public key with this side's private key into a 32-byte secret; both
     * sides arrive at the same value.
     */
    public static byte[] getCurve25519Key(byte[] publicKey, byte[] privateKey) {
        return Curve25519.getInstance(Curve25519.BEST).calculateAgreement(publicKey, privateKey);
    }

    public static Curve25519KeyPair getCurve25519KeyPairDefault() {
        return Curve25519.getInstance(Curve25519.BEST).generateKeyPair();
    }
    public static Curve25519KeyPair getCurve25519KeyPairWithType(String type) {
        return Curve25519.getInstance(type).generateKeyPair();
    }

    public static boolean verifyCurve25519Signature(byte[] curve25519PublicKey, byte[] curve25519PlaintextPreKey, byte[] curve25519PlaintextPreKeySignature) {
        return Curve25519.getInstance(Curve25519.BEST).verifySignature(curve25519PublicKey, curve25519PlaintextPreKey, curve25519PlaintextPreKeySignature);
    }

    public byte[] createCurve25519Sign(byte[] curve25519PrivateKey, byte[] curve25519PlaintextPreKey) {
       return Curve25519.getInstance(Curve25519.BEST).calculateSignature(curve25519PrivateKey, curve25519PlaintextPreKey);
    }
}
