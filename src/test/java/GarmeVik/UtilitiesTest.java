/*
 * Unit tests of RateLimiter and ExpiringValue, made directly, with no server.
 */
package GarmeVik;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

  @Test
  void rateLimiterFlagsAHostOnItsFifthCall() {
    RateLimiter limiter = new RateLimiter();
    // Counts are kept per host: four calls pass, and the fifth and later are flagged.
    for (int i = 1; i <= 4; i++) {
      assertFalse(limiter.allow("10.0.0.1"), "call " + i);
      assertFalse(limiter.allow("10.0.0.2"), "other host, call " + i);
    }
    assertTrue(limiter.allow("10.0.0.1"));
    assertTrue(limiter.allow("10.0.0.1"));
    assertTrue(limiter.allow("10.0.0.2"));
  }

  @Test
  void expiringValueExpiresAtTheLimitAndNeverWithANegativeTimeout() {
    ExpiringValue value = new ExpiringValue();
    // At 5000 ms old the value counts as expired for a limit of 5 but not of 60, so the limit
    // reads as seconds.
    value.timestamp = System.currentTimeMillis() - 5000;
    assertTrue(value.isExpired(5));
    assertFalse(value.isExpired(60));
    value.timestamp = 0;
    assertFalse(value.isExpired(-1));
  }
}
