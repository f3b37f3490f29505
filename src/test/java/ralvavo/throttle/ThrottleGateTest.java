/*
 * ThrottleGate keeps static state, so these calls run in order and depend on one another. Within
 * generation 1, "a" takes 5 and "b" is then refused at 3. Afterwards isPending holds for 4 but not
 * for 5 or for generation 2. "a" may then go back to 3, after which "b" is accepted at 3. "c"
 * takes 1 in generation 2, and isPending(4, 1) no longer holds.
 */
package ralvavo.throttle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ThrottleGateTest {
    @Test
    void aDifferentKeyCannotGoBackInTimeWithinAGeneration() {
        assertTrue(ThrottleGate.tryAcquire("a", 5, 1));
        assertFalse(ThrottleGate.tryAcquire("b", 3, 1));
        assertTrue(ThrottleGate.isPending(4, 1) && !ThrottleGate.isPending(5, 1) && !ThrottleGate.isPending(4, 2));
        assertTrue(ThrottleGate.tryAcquire("a", 3, 1));
        assertTrue(ThrottleGate.tryAcquire("b", 3, 1));
        assertTrue(ThrottleGate.tryAcquire("c", 1, 2));
        assertFalse(ThrottleGate.isPending(4, 1));
    }
}
