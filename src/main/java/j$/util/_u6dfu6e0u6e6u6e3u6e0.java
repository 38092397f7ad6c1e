/*
 * Static helpers, each casting its Object arguments to a concrete stream, time, collection,
 * iterator or Unsafe type and making one call on it, but only when a static int read from another
 * class passes that method's own comparison; otherwise they return null, 0 or false, or do
 * nothing. Because the fallback looks like an ordinary result, a caller cannot tell a skipped call
 * from a real null, zero or false answer. Two methods build strings instead: one XORs a slice of a
 * short array with a key, the other maps character pairs to bytes and XORs them with a key built
 * over fifteen rounds. _۟ۥ۟ۡۢ is itself one of the gates, used by three helpers here.
 */
package j$.util;

import j$.sun.misc._u6e2u6e2u6e4u6e6;
import j$.sun.nio.cs._u6dfu6e1u6e1u6e0u6e7;
import j$.time._u6dfu6dfu6dfu6e8u6e1;
import j$.time._u6dfu6e5u6e6u6e5;
import j$.time._u6dfu6e7u6e0u6e1u6e4;
import j$.time._u6e2u6e8u6dfu6e5;
import j$.time.chrono._u6e0u6e5u6e1u6e4;
import j$.time.format._u6dfu6e1u6e2u6e8u6e8;
import j$.time.format._u6dfu6e1u6e4u6e8u6e3;
import j$.time.format._u6e3u6e3u6e7u6e2;
import j$.time.zone._u6dfu6e2u6e7u6e8u6e2;
import j$.time.zone._u6dfu6e4u6e2u6e8u6e3;
import j$.util.concurrent._u6dfu6dfu6e6u6e6u6e3;
import j$.util.function._u6dfu6dfu6e7u6e8u6e3;
import j$.util.function._u6dfu6e5u6e6u6e3u6e5;
import j$.util.stream.LongStream;
import j$.util.stream._u6dfu6e3u6e0u6e1u6e7;
import j$.util.stream._u6dfu6e4u6e4u6e3u6e4;
import j$.util.stream._u6e3u6e4u6e3u6e0;
import j$.util.stream.f3_2;
import j$.util.stream.u6e5u6e6u6e0u6df;
import j$.util.stream.z0_2;

import java.io.ByteArrayOutputStream;
import java.io._u6dfu6e3u6e8u6e8u6e2;
import java.io.u6e6u6e5u6e3u6e2;
import java.time.Instant;
import java.util.AbstractMap;
import java.util.ListIterator;
import java.util.OptionalLong;
import java.util.function.LongBinaryOperator;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function._u6dfu6e0u6e8u6e6u6e2;
import java.util.function._u6e2u6e7;
import java.util.stream.BaseStream;
import java.util.stream.Collector;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import sun.misc.Unsafe;

/**
 * Static call helpers; each call is guarded by a check on another class's state.
 */
public class _u6dfu6e0u6e6u6e3u6e0 {

  public static boolean _۟۟ۨۨۧ = true;

  /**
   * Reads len shorts starting at offset and keeps the low 16 bits of each XOR with key, so 5 with
   * key 3 gives char 6. A len of 0 gives an empty string, a negative len throws
   * NegativeArraySizeException, and offset plus len beyond the array throws
   * ArrayIndexOutOfBoundsException.
   */
  public static String _۟۟ۤۤۦ(final short[] chars, final int offset, final int len, final int key) {
    final char[] out = new char[len];
    for (int i = 0; i < len; i++) {
      out[i] = (char) (chars[offset + i] ^ key);
    }
    return new String(out);
  }

  /**
   * A non-ListIterator argument throws ClassCastException only when the gate is negative;
   * otherwise 0 is returned without touching the argument.
   */
  public static int _۟۟ۥۡ۠(final Object iterator) {
    return _u6e0u6e5u6e1u6e4._۟ۦۣ۠ۡ() < 0
        ? ((ListIterator) iterator).previousIndex() : 0;
  }

  public static Class _۟۟ۥۡۢ() {
    return _u6e3u6e3u6e7u6e2.ۥ۠۟ۧ() > 0
        ? long.class : null;
  }

  public static IntStream _۟۟ۦۢ۟(final Object stream, final Object fn) {
    return u6e6u6e5u6e3u6e2._۟ۢۥۣۡ() >= 0
        ? ((Stream) stream).mapToInt((ToIntFunction) fn) : null;
  }

  public static Collector.Characteristics _۟۠۟ۤ۟() {
    return _u6e3u6e3u6e7u6e2.ۥ۠۟ۧ() >= 0
        ? Collector.Characteristics.UNORDERED : null;
  }

  /**
   * The gate is this class's own _۟ۥ۟ۡۢ, so its result depends on the call made there.
   */
  public static BaseStream _۟۠ۤۨ۠(final Object stream) {
    return _۟ۥ۟ۡۢ() > 0
        ? ((BaseStream) stream).unordered() : null;
  }

  public static boolean _۟۠ۥ۟ۢ(final Object optional) {
    return _u6dfu6dfu6e7u6e8u6e3._ۣۤۢۨ() > 0
        ? ((Optional) optional).c() : false;
  }

  // Builds two keys in 15 steps, turns each pair of input characters into one byte
  // through the first key and XORs the bytes with the second key.
  public static String _۟۠ۧۨۧ(String inputData) {
    int index = 0;

    // Both keys start from the same call's result and then diverge through different per-round
    // mixing.
    String outer  = _u6dfu6e6u6e2u6e8u6e4._۠۟۠ۢ();
    String intern = _u6dfu6e6u6e2u6e8u6e4._۠۟۠ۢ();

    int keylen = 15;

    for(int i = 0; i < keylen; i++) {

      final StringBuffer outerBuf = new StringBuffer();
      // Each round hands a fresh StringBuffer, the previous outer value and a value computed from
      // the round index to helper calls, so the final key depends on every round in order.
      outer = _u6dfu6e6u6e2u6e8u6e4._ۣ۟۟ۦ۠(_u6dfu6e3u6e8u6e8u6e2.ۦ۟ۡۥ(_u6dfu6e3u6e8u6e8u6e2.ۦ۟ۡۥ(outerBuf, outer),
          u6e5u6e6u6e0u6df._ۨۡۡۤ(i)));

      final StringBuffer internBuf = new StringBuffer();
      // The double is scaled by ten and truncated toward zero before the XOR with the round index,
      // so 0.37 in round 5 gives 3 ^ 5 = 6.
      intern = _u6dfu6e6u6e2u6e8u6e4._ۣ۟۟ۦ۠(_u6e2u6e7._ۣۨۤ۠(_u6dfu6e3u6e8u6e8u6e2.ۦ۟ۡۥ(internBuf, intern),
          (int)(u6e6u6e5u6e3u6e2._۟۠۠۟ۧ() * 10) ^ i));
    }

    // Capacity is half the input length because two characters produce one byte; the input should
    // have even length, since each step reads positions n and n + 1.
    final ByteArrayOutputStream out = new ByteArrayOutputStream(_u6e2u6e8u6dfu6e5._۟ۥۧۧ۠(inputData) / 2);

    for (int n = 0; n < _u6e2u6e8u6dfu6e5._۟ۥۧۧ۠(inputData); n += 2) {
      // The first character's lookup is shifted left four bits and OR'ed with the second's, so
      // lookups of 10 and 3 give 163.
      _u6e2u6e7._۟ۥۣۤۥ(
          out,
          _u6dfu6e1u6e1u6e0u6e7._ۢۥ۠ۤ(outer, u6e6u6e5u6e3u6e2._ۣۢۥۥ(inputData, n))
              << 4 | _u6dfu6e1u6e1u6e0u6e7._ۢۥ۠ۤ(outer, u6e6u6e5u6e3u6e2._ۣۢۥۥ(inputData, n + 1)));
    }

    final byte[] data = u6e6u6e5u6e3u6e2._ۣۣ۟ۡۥ(out);

    final int len = data.length;
    // An empty intern key with non-empty data makes i % plen throw ArithmeticException.
    final int plen = _u6e2u6e8u6dfu6e5._۟ۥۧۧ۠(intern);

    for (int i = 0; i < len; i++) {
      // The key repeats cyclically: with plen 5, byte 7 is XOR'ed with key character 2.
      data[i] ^= u6e6u6e5u6e3u6e2._ۣۢۥۥ(intern, i % plen);
    }

    // The bytes are turned back into text with the platform default charset.
    inputData = new String(data);

    for(; index < data.length; index = _u6e2u6e8u6dfu6e5._۟ۥۧۧ۠(_u6dfu6e6u6e2u6e8u6e4._۠۟۠ۢ()) + 1){
    }

    return inputData;
  }

  public static j$.util.stream.E_2 _۟ۡۡۡۥ(final Object stream, final Object fn) {
    return _u6dfu6e7u6e0u6e1u6e4.ۥ۟ۧۤ() >= 0
        ? ((j$.util.stream.Stream) stream).mapToDouble((ToDoubleFunction) fn) : null;
  }

  /**
   * Enum values() hands back a fresh array each call, so callers may modify it.
   */
  public static f3_2[] _۟ۡۡۦۧ() {
    return _u6dfu6e2u6e7u6e8u6e2._ۣ۟۟۠() <= 0
        ? f3_2.values() : null;
  }


  public static j$.time.temporal.m_2 _ۣ۟ۡۢۧ(final Object temporal, final long y, final Object unit) {
    return _u6dfu6e5u6e6u6e5._۟ۥۤ۟ۨ() > 0
        ? ((j$.time.temporal.m_2) temporal).e(y, (j$.time.temporal.u_2) unit)
        : null;
  }


  public static int _۟ۡۥۧ۟(final Object o) {
    return u6e6u6e5u6e3u6e2._۟ۢۥۣۡ() >= 0
        ? ((j$.util.function.i_2) o).a : 0;
  }

  public static W_2 _۟ۡۨۥۧ(final Object o) {
    return _u6dfu6dfu6dfu6e8u6e1._ۣۤۡ() <= 0
        ? ((V_2) o).a : null;
  }

  public static String _ۣ۟ۡۨۧ(final Object o) {
    return _u6dfu6e4u6e4u6e3u6e4._۠۟ۡ۠() >= 0
        ? ((j$.time.chrono.q_2) o).i() : null;
  }

  public static j$.time.n_2 _۟ۢۡۢۢ() {
    return _u6dfu6e3u6e6u6e8u6e1._ۡۤ۟ۥ() < 0
        ? j$.time.n_2.MAY : null;
  }

  /**
   * A null here means either the gate failed or trySplit declined to split; the caller cannot tell
   * which.
   */
  public static java.util.Spliterator.OfPrimitive _۟ۢۥ۟ۧ(final Object spliteratorOfDouble) {
    return _u6dfu6e1u6e1u6e0u6e7._۟ۤۧۤۥ() > 0
        ? ((java.util.Spliterator.OfPrimitive) (java.util.Spliterator.OfDouble) spliteratorOfDouble).trySplit() : null;
  }

  public static java.util.OptionalInt _ۣ۟۟ۢ(final Object intStream) {
    return _u6e2u6e2u6e4u6e6._ۢۥۥ() >= 0
        ? ((IntStream) intStream).findFirst() : null;
  }

  public static j$.time.zone.f_2 _ۣ۟۟ۤ(final Object zoneId, final boolean legacyMapping) {
    return u6e5u6e6u6e0u6df._ۣ۟۟ۦۧ() <= 0
        ? j$.time.zone.j_2.a((String) zoneId, legacyMapping) : null;
  }

  public static W_2 _ۣ۟ۨۥ(final Object ints, final int start, final int end) {
    return _۟ۥ۟ۡۢ() >= 0
        ? t0_2.k((int[]) ints, start, end) : null;
  }

  public static boolean _۟ۤ۟۟ۥ(Object obj) {
    return u6e6u6e5u6e3u6e2._۟ۢۥۣۡ() >= 0 ? ((OptionalLong) obj).isPresent() : false;
  }

  public static LongStream _۟ۤۧ۟ۡ(Object instance) {
    return _u6dfu6e1u6e1u6e0u6e7._۟ۤۧۤۥ() >= 0 ? z0_2.W((Z) instance) : null;
  }

  /**
   * Derived by XOR of a fixed constant with another class's answer for a fixed string, and reused
   * as the gate for the helpers at 82, 192 and 303.
   */
  public static int _۟ۥ۟ۡۢ() {
    return 0x1aa82a ^ _u6dfu6e5u6e6u6e3u6e5.ۥۧۢ۟((Object) "\u06df\u06e8\u06e1");
  }

  /**
   * Returns nothing, so a failed gate silently skips the update on the argument.
   */
  public static void _۟ۥۨۤۡ(final Object temporalAccessor, final long month, Object field) {
    if(_u6dfu6e1u6e2u6e8u6e8._۠ۧۥ۠() <= 0) {
      ((j$.time.temporal.w_2) temporalAccessor).b(month, (j$.time.temporal.r_2) field);
    }
  }

  public static j$.util.stream.Stream _۟ۦۧ۟ۧ(Object coll, boolean isParallel) {
    return _u6dfu6e1u6e2u6e8u6e8._۠ۧۥ۠() <= 0 ? z0_2.g0((f0_2) coll, isParallel) : null;
  }

  public static boolean _۟ۦۨۥۡ(Object intStream, final int intValue) {
    return _u6e3u6e4u6e3u6e0._۟ۤ۠() <= 0 ? e.e((f0_2) intStream, intValue) : false;
  }

  /**
   * Despite the parameter name, the argument must be a Spliterator.OfInt, or the cast throws
   * ClassCastException.
   */
  public static java.util.Spliterator.OfPrimitive _ۣ۟ۧ۟۠(final Object intIterator) {
    return _u6dfu6e1u6e1u6e0u6e7._۟ۤۧۤۥ() >= 0
        ? ((java.util.Spliterator.OfPrimitive) (java.util.Spliterator.OfInt) intIterator).trySplit() : null;
  }

  public static j$.time.A_2 _ۣ۠۟ۢ(final Object chronoZonedDateTime){
    return _u6dfu6e0u6e8u6e6u6e2._ۣ۟ۧۧۥ() > 0 ? ((j$.time.chrono.k_2) chronoZonedDateTime).g() : null;
  }

  public static int _ۣ۠ۢۢ(final Object streamUtilObj) {
    return _u6e3u6e4u6e3u6e0._۟ۤ۠() < 0 ? ((j$.util.stream.a_2) streamUtilObj).a : 0;
  }

  public static boolean _ۡۤۥۨ(Object orig, Object args) {
    return _u6dfu6e4u6e2u6e8u6e3._۟۟ۨۦۣ() >= 0 ? ((java.util.List) orig).addAll((java.util.Collection) args) : false;
  }

  public static B_2 _ۣۢۨۡ(final Object longStream) {
    return _u6e2u6e8u6dfu6e5._۟۟ۧۨۧ() < 0 ? ((LongStream) longStream).findFirst() : null;
  }

  public static boolean _ۢۥۤۦ(Object first, Object second) {
    return _u6dfu6e1u6e1u6e0u6e7._۟ۤۧۤۥ() >= 0 ? ((java.util.Collection) first).containsAll((java.util.Collection) second) : false;
  }

  public static j$.util.stream.h_2 _ۢۦۡ۠() {
    return _u6dfu6e4u6e4u6e3u6e4._۠۟ۡ۠() >= 0 ? j$.util.stream.h_2.CONCURRENT : null;
  }

  /**
   * Reads the int at the given offset inside o with volatile semantics; the offset has to be one
   * Unsafe itself reported for a field of that object.
   */
  public static int _ۢۧۤۢ(Object unsafe, final Object o, final long offset) {
    return _u6dfu6e2u6e7u6e8u6e2._ۣ۟۟۠() <= 0 ? ((Unsafe) unsafe).getIntVolatile(o, offset) : 0;
  }

  public static Object[] _ۣۡۨ۟(Object coll) {
    return _u6dfu6e0u6e8u6e6u6e2._ۣ۟ۧۧۥ() >= 0 ? ((java.util.Collection)coll).toArray() : null;
  }

  public static j$.time.temporal.b_2 _ۣۢۢۨ() {
    return _u6dfu6e1u6e4u6e8u6e3._۟۟ۦ۠ۥ() <= 0 ? j$.time.temporal.b_2.ERAS : null;
  }

  /**
   * When the gate fails, s() is not called and no error is raised.
   */
  public static void _ۣۦۥۤ(Object thiz) {
    if(_u6dfu6e2u6e7u6e8u6e2._ۣ۟۟۠() <= 0) {
      ((j$.time.format.o_2)thiz).s();
    }
  }

  /**
   * The fallback 0d is indistinguishable from a function that really returned zero.
   */
  public static double _ۤ۟ۡۧ(final Object fn, final Object argument) {
    return _u6dfu6dfu6e6u6e6u6e3.ۦۧۤۤ() > 0 ? ((ToDoubleFunction) fn).applyAsDouble(argument) : 0d;
  }

  public static int _ۤۦۦۣ(final Object day) {
    return u6e5u6e6u6e0u6df._ۣ۟۟ۦۧ() <= 0 ? ((j$.time.j_2) day).G() : 0;
  }

  public static j$.time.j_2 ۥۢۢۧ(Object date, Object time) {
    return u6e6u6e5u6e3u6e2._۟ۢۥۣۡ() > 0 ? j$.time.j_2.K((j$.time.h_2) date, (j$.time.l_2) time) : null;
  }

  public static A_2 ۥۥۦ(final Object intStreamObj) {
    return _u6dfu6e1u6e1u6e0u6e7._۟ۤۧۤۥ() > 0 ? ((j$.util.stream.IntStream) intStreamObj).average() : null;
  }

  public static j$.time.j_2 ۥۧۨ(final Object date, long method) {
    return _u6dfu6e1u6e4u6e8u6e3._۟۟ۦ۠ۥ() <= 0 ? ((j$.time.j_2) date).N(method) : null;
  }

  public static j$.util.stream.Stream ۦۡۡۡ(Object instance) {
    return _u6dfu6e3u6e0u6e1u6e7._ۢۨۥۦ() > 0 ? ((LongStream)instance).boxed() : null;
  }

  /**
   * ofEpochSecond carries surplus nanoseconds into seconds, so (10, 1500000000) gives 11.5 seconds
   * after the epoch.
   */
  public static Instant ۦۢۡ۟(long inputInterceptUpdatedSeconds, long inputInterceptUpdatedNanos) {
    return _u6e3u6e4u6e3u6e0._۟ۤ۠() < 0 ? Instant.ofEpochSecond(
          inputInterceptUpdatedSeconds, inputInterceptUpdatedNanos) : null;
  }

  public static B_2 ۦۣۤۦ(Object instance, Object param) {
    return _u6dfu6e4u6e4u6e3u6e4._۠۟ۡ۠() > 0 ? ((LongStream)instance).reduce((LongBinaryOperator)param) : null;
  }

  /**
   * Both arguments must be Strings or the casts throw ClassCastException.
   */
  public static AbstractMap.SimpleImmutableEntry ۦۣۦۢ(Object key, Object value) {
    return _۟ۥ۟ۡۢ() > 0 ? j$.com.android.tools.r8.a_2.f((String) key, (String) value) : null;
  }

  /**
   * The gate is inverted here: a non-negative value returns 0, and s is called only when the value
   * is negative.
   */
  public static long _ۧ۟ۨۨ(final Object temporal, final Object endTemporal) {
    return _u6dfu6e6u6e2u6e8u6e4.ۥۥۢۢ() >= 0 ? 0l : ((j$.time.temporal.o_2)temporal).s((j$.time.temporal.r_2)endTemporal);
  }

  public static int _ۣۧۨۨ(final Object o, final boolean target) {
    return _u6e3u6e3u6e7u6e2.ۥ۠۟ۧ() >= 0 ? ((j$.time.n_2)o).D(target) : 0;
  }

  public static java.util.Spliterator.OfLong _ۣۧۤ۟(final Object streamUtilObj) {
    return _u6dfu6e3u6e0u6e1u6e7._ۢۨۥۦ() >= 0 ? ((java.util.stream.LongStream)streamUtilObj).spliterator() : null;
  }

  public static java.util.Set _ۧۤۧ۟(final Object c) {
    return _u6dfu6e0u6e8u6e6u6e2._ۣ۟ۧۧۥ() >= 0 ? ((j$.util.stream.Collector)c).characteristics() : null;
  }

  public static boolean _ۧۨ۠۠(final Object o, final Object consumer) {
    // Runs tryAdvance only for a negative gate value; otherwise false is returned without
    // consuming an element.
    return _u6dfu6e1u6e2u6e8u6e8._۠ۧۥ۠() < 0 ? ((java.util.Spliterator.OfPrimitive)o).tryAdvance(consumer) : false;
  }

  public static java.util.Spliterator.OfDouble _ۣۨۥۣ(final Object object) {
    return _u6dfu6e1u6e1u6e0u6e7._۟ۤۧۤۥ() > 0 ? ((Q_2)object).a : null;
  }

  public static LongStream _ۨۧۢ۠(final Object streamBase) {
    return _u6dfu6e5u6e6u6e3u6e5._ۤۡۢۢ() > 0 ? ((LongStream)streamBase).parallel() : null;
  }

  public static int _ۨۧۥ۠(final Object intStream) {
    // A failed gate returns 0, the same value a genuinely empty stream would sum to, and the
    // stream is left unconsumed.
    return _u6dfu6e2u6e7u6e8u6e2._ۣ۟۟۠() <= 0 ? ((IntStream)intStream).sum() : 0;
  }
}
