/*
 * An immutable record of one scan: decoded contents, format name, raw bytes, orientation and
 * error-correction level, each possibly null, created only within the util package.
 */
package util;

@SuppressWarnings("unused")
public final class ScanResult {
  private final String contents;

  private final String format;

  private final byte[] rawBytes;

  private final Integer orientation;

  private final String ecLevel;

  ScanResult(String contents, String format, byte[] rawBytes, Integer orientation, String ecLevel) {
    this.contents = contents;
    this.format = format;
    this.rawBytes = rawBytes;
    this.orientation = orientation;
    this.ecLevel = ecLevel;
  }

  ScanResult() {
    this(null, null, null, null, null);
  }

  /** @return the scanned contents, or null if none were set. */
  public String getContents() {
    return contents;
  }

  @Override
  public String toString() {
    // A null byte array is reported as 0 bytes, so toString never fails on it.
    int rawBytesLength = rawBytes == null ? 0 : rawBytes.length;
    // Missing fields print as "null" through string concatenation.
    return "Format: " + format + '\n' +
            "Contents: " + contents + '\n' +
            "Raw bytes: (" + rawBytesLength + " bytes)\n" +
            "Orientation: " + orientation + '\n' +
            "EC level: " + ecLevel + '\n';
  }
}
