/*
 * Fixed cipher settings: 256-bit random keys, 128-bit random IVs and 128-bit blocks, with factory
 * methods that build an encryptor or a decryptor from a key and an IV.
 */
package GarmeVik;

public class CipherParameters extends CipherSpec
{
    public CipherParameters()
    {
        encryptionParams = new SizeRange[] { new SizeRange(128, 256, 64) };
        decryptionParams = new SizeRange[] { new SizeRange(128, 128, 0) };
        ivBits = 128;
        blockSize = 128;
        keyBits = 256;
        modeIndex = 1;
        variant = 1;
    }

    @Override
    public void initKey() throws CryptoException
    {
        // keyBits / 8 turns bits into bytes: 256 / 8 gives 32 random bytes, and the IV below gets
        // 128 / 8 = 16.
        setKey( RandomBytes.generate(this.keyBits / 8) );
    }

    @Override
    public void initIv() throws CryptoException
    {
        setIv( RandomBytes.generate(this.ivBits / 8) );
    }

    @Override
    public CipherEngine createDecryptor( byte[] key, byte[] iv ) throws CryptoException
    {
        // mode 7 uses a cipher that takes only the key
        if (this.modeIndex == 7)
        {
            return new WrapCipher(key, false);
        }
        else
        {
            // The block classes receive modeIndex, variant and blockSize; with the constructor's
            // modeIndex of 1, this branch is the one taken.
            return new BlockDecryptor( key, iv,
                            this.modeIndex,
                            this.variant,
                            this.blockSize );
        }
    }

    @Override
    public CipherEngine createEncryptor( byte[] key, byte[] iv ) throws CryptoException
    {
        if (this.modeIndex == 7)
        {
            return new WrapCipher(key, true);
        } 
        else 
        {
            return new BlockEncryptor( key, iv, 
                            this.modeIndex,
                            this.variant,
                            this.blockSize );
        }
    }
}
