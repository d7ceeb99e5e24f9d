/*
 * Picks the key generator for the running platform: Marshmallow and later get MarshmallowKeyGen,
 * and older devices get PreMarshmallowKeyGen backed by a newly built storage vault. Each call
 * returns a new instance with its own KeyStore handle.
 */
package com.dalbenex.android_dalbenex_sdk3.security.crypto;

import com.dalbenex.android_dalbenex_sdk3.security.DalbenexByteStorage;
import com.dalbenex.android_dalbenex_sdk3.security.DalbenexStorageVault;
import com.dalbenex.android_dalbenex_sdk3.utils.AndroidVersionUtils;

public class KeyGeneratorFactory {

    public static DalbenexKeyGenerator getKeyGenerator() {
        if (AndroidVersionUtils.isMarshmallowOrLater()) {
            return new MarshmallowKeyGen();
        }
        DalbenexByteStorage byteStorage = new DalbenexByteStorage();
        DalbenexStorageVault storageVault = new DalbenexStorageVault(byteStorage);
        return new PreMarshmallowKeyGen(storageVault);
    }
}
