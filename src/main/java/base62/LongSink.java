package base62;

/**
 * A destination for long values.
 */
public interface LongSink {

  /**
   * Base62Encoder appends 11 characters per call.
   */
  public void write(long v);

}
