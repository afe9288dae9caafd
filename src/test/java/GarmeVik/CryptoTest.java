/*
 * Checks the cryptographic and binary-format helpers with fixed inputs. Each result is compared
 * with a hand-worked byte layout or with Bouncy Castle's own output, and each value is read back
 * through the matching getter or parser. The PKCS#12 test sets the shared static
 * CryptoConstants.fipsMode and restores it in a finally block, so later tests never see it set.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.Vector;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.junit.jupiter.api.Test;

class CryptoTest {
  private static final HexFormat HEX = HexFormat.of();

  @Test
  void tlsExtensionsHaveTheRfc8446LayoutsAndReadBack() {
    TlsExtension alpn = new TlsExtension();
    alpn.setAlpn("h2,http/1.1");
    assertEquals(16, alpn.type);
    // List length 12 covers two entries, each a length byte then the name: 1 + 2 for h2, plus 1 +
    // 8 for http/1.1.
    assertEquals("000c02683208687474702f312e31", HEX.formatHex(alpn.data));

    TlsExtension versions = new TlsExtension();
    versions.setSupportedVersions(new Vector<>(java.util.List.of(0x0304, 0x0303)));
    // A one-byte list length of 4 comes before the two two-byte versions.
    assertEquals("0403040303", HEX.formatHex(versions.data));
    assertArrayEquals(new int[] {0x0304, 0x0303}, versions.getSupportedVersions());
    versions.setVersion(0xFEFD);
    assertEquals(0xFEFD, versions.getSelectedVersion());

    TlsExtension groups = new TlsExtension();
    groups.setSupportedGroups(new Vector<>(java.util.List.of(0x001d, 0x0017)));
    // Groups use a two-byte list length instead, here 4 for two codes.
    assertEquals("0004001d0017", HEX.formatHex(groups.data));
    assertEquals(java.util.List.of(0x001d, 0x0017), groups.getSupportedGroups());

    TlsExtension shares = new TlsExtension();
    shares.setKeyShares(new Vector<>(java.util.List.of(0x001d)), new Vector<>(java.util.List.of(new byte[] {1, 2, 3})));
    // Length 7 is two bytes of group, two of key length and three key bytes.
    assertEquals("0007001d0003010203", HEX.formatHex(shares.data));
    // Each share reads back as a StreamMark, with the group code in offset and the key bytes in
    // data.
    StreamMark share = shares.getKeyShareList().get(0);
    assertEquals(0x001d, share.offset);
    assertArrayEquals(new byte[] {1, 2, 3}, share.data);

    TlsExtension serverName = new TlsExtension();
    serverName.setServerName("a.b");
    assertEquals(0, serverName.type);
    // List length 6 is one name-type byte, a two-byte name length and the three bytes of a.b.
    assertEquals("000600000361" + "2e62", HEX.formatHex(serverName.data));

    TlsExtension signatures = new TlsExtension();
    // The space after the comma is tolerated, and the two names give two codes under a length of
    // 4.
    signatures.setSignatureAlgorithms("rsa_pss_rsae_sha256, ecdsa_secp256r1_sha256");
    assertEquals("000408040403", HEX.formatHex(signatures.data));
    assertEquals("SignatureAlgorithm", signatures.toString());
  }

  @Test
  void aesKeyWrapMatchesRfc3394() throws Exception {
    CipherParameters spec = new CipherParameters();
    // With mode 7 and a null IV, the output must match a key-wrap vector: 24 bytes for a 16-byte
    // key.
    spec.modeIndex = 7;
    byte[] kek = HEX.parseHex("000102030405060708090a0b0c0d0e0f");
    byte[] keyData = HEX.parseHex("00112233445566778899aabbccddeeff");
    byte[] wrapped = spec.createEncryptor(kek, null).process(keyData);
    assertEquals("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5", HEX.formatHex(wrapped));
    assertArrayEquals(keyData, spec.createDecryptor(kek, null).process(wrapped));
  }

  @Test
  void blockModeRoundTripsAndRefusesAWrongKey() throws Exception {
    CipherParameters spec = new CipherParameters();
    spec.initKey();
    spec.initIv();
    assertEquals(32, spec.key.length);
    assertEquals(16, spec.iv.length);
    // A fixed key and IV, so that the wrong key fails the padding check every time.
    spec.setKey(HEX.parseHex("603deb1015ca71be2b73aef0857d77811f352c073b6108d72d9810a30914dff4"));
    spec.setIv(HEX.parseHex("000102030405060708090a0b0c0d0e0f"));
    byte[] plain = "Google Drive rows".getBytes(StandardCharsets.UTF_8);
    byte[] sealed = spec.createEncryptor(spec.key, spec.iv).process(plain);
    // The 17 bytes of text are padded to two 16-byte blocks.
    assertEquals(32, sealed.length);
    assertArrayEquals(plain, spec.createDecryptor(spec.key, spec.iv).process(sealed));
    byte[] wrongKey = new byte[32];
    assertThrows(CryptoException.class, () -> spec.createDecryptor(wrongKey, spec.iv).process(sealed));
  }

  @Test
  void pkcs12DerivationMatchesBouncyCastleAndIsRefusedInFipsMode() throws Exception {
    byte[] salt = HEX.parseHex("0a58cf64530d823f");
    Pkcs12KeyDerivation kdf = new Pkcs12KeyDerivation();
    kdf.setDigestAlgorithm("SHA-1");
    kdf.setPassword("smeg");
    kdf.setSalt(salt);

    PKCS12ParametersGenerator generator = new PKCS12ParametersGenerator(new SHA1Digest());
    // Bouncy Castle serves as the reference, fed the same salt, 1000 iterations and the password
    // in its PKCS#12 byte form.
    generator.init(PBEParametersGenerator.PKCS12PasswordToBytes("smeg".toCharArray()), salt, 1000);
    // Sizes here are in bits: 192 and 64 bits match the 24-byte key and 8-byte IV requested below,
    // and 160 bits the 20-byte MAC key.
    ParametersWithIV keyAndIv = (ParametersWithIV) generator.generateDerivedParameters(192, 64);
    KeyParameter macKey = (KeyParameter) generator.generateDerivedMacParameters(160);

    assertArrayEquals(((KeyParameter) keyAndIv.getParameters()).getKey(), kdf.deriveKey(1000, 24));
    assertArrayEquals(keyAndIv.getIV(), kdf.deriveIv(1000, 8));
    assertArrayEquals(macKey.getKey(), kdf.deriveMacKey(1000, 20));

    CryptoConstants.fipsMode = true;
    try {
      // With the flag set, the derivation that just succeeded must be refused.
      CryptoException refused = assertThrows(CryptoException.class, () -> kdf.deriveKey(1000, 24));
      assertEquals(9999, refused.getCode());
    } finally {
      CryptoConstants.fipsMode = false;
    }
  }

  @Test
  void blockHeaderParsesBackAndAdvancesTheIndex() {
    BlockHeader header = new BlockHeader(true);
    header.maxAge = 3600;
    // Lengths past a signed byte and a signed short.
    header.prefix = new byte[200];
    header.prefix[199] = 7;
    header.payload = new byte[40000];
    header.payload[0] = 'p';
    header.setOffset(4096);
    byte[] bytes = header.toBytes();
    // The header sits at offset 3 with two spare bytes after it, so parsing must start at the
    // given index and stop at the header's end.
    byte[] stream = new byte[bytes.length + 5];
    System.arraycopy(bytes, 0, stream, 3, bytes.length);

    BlockHeader parsed = new BlockHeader(true);
    // The one-element array is an in-out cursor, which parse leaves just past what it read.
    int[] index = {3};
    parsed.parse(stream, index);
    assertEquals(3 + bytes.length, index[0]);
    assertEquals(3600, parsed.maxAge);
    assertEquals(header.checksum, parsed.checksum);
    assertArrayEquals(header.prefix, parsed.prefix);
    assertArrayEquals(header.payload, parsed.payload);
    assertArrayEquals(bytes, parsed.toBytes());

    int[] none = {3};
    // A header built with false reads nothing and leaves the cursor at 3.
    new BlockHeader(false).parse(stream, none);
    assertEquals(3, none[0]);
  }

  @Test
  void levelAmountRecordDecodesAndEncodes() throws Exception {
    LevelAmountRecord record = new LevelAmountRecord();
    // These five bytes decode to level 2 and amount 40, and encode returns them unchanged.
    record.decode(new byte[] {5, 0, 2, 2, 40});
    assertEquals(2, record.getLevel());
    assertEquals(40, record.getAmount());
    assertArrayEquals(new byte[] {5, 0, 2, 2, 40}, record.encode());
    assertTrue(record.toString().endsWith("Level: 2\r\n\t\t\tAmount: 40"));
    assertThrows(CryptoException.class, () -> record.decode(new byte[] {6, 0, 0}));
    LevelAmountRecord shortRecord = new LevelAmountRecord();
    // With 1 in the third byte the record still decodes but holds no amount, so getAmount throws.
    shortRecord.decode(new byte[] {5, 0, 1, 2});
    assertThrows(IllegalStateException.class, shortRecord::getAmount);
  }

  @Test
  void schemaNodeFindsLeavesByNameThenLabel() {
    SchemaNode schema = new SchemaNode();
    TreeNode tables = new TreeNode();
    tables.setName("tables");
    LeafNode files = new LeafNode();
    files.setName("files");
    files.setLabel("Files");
    tables.addChild(files);
    schema.addChild(tables);

    // A leading slash is optional, and a segment may match a child's name or its label.
    assertSame(files, schema.findLeaf("/tables/files"));
    assertSame(files, schema.findLeaf("tables/Files"));
    // A path to an unknown leaf and a path ending at a tree node both give null.
    assertNull(schema.findLeaf("/tables/folders"));
    assertNull(schema.findLeaf("/tables"));
  }

  @Test
  void authTokenFreshness() {
    AuthToken token = new AuthToken(new byte[] {1}, new byte[0]);
    assertTrue(token.isFresh());
    assertFalse(new AuthToken(new byte[0], new byte[0]).isFresh());
    // With 0 as its fourth argument, reset leaves the token stale; with 3600 it is fresh again.
    token.reset(new byte[] {1}, new byte[0], new byte[] {9}, 0, "t");
    assertFalse(token.isFresh());
    token.reset(new byte[] {1}, new byte[0], new byte[] {9}, 3600, "t");
    assertTrue(token.isFresh());
    // getTokenString is the Base64 of the first array, so the single byte 1 gives AQ==.
    assertEquals("AQ==", token.getTokenString());
  }
}
