package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG constants interface {@code pjsuaConstants}, which
 * {@code pjsua} implements. Besides their real names the app reads some constants under
 * obfuscated one-letter names; those are given here with their meaning.
 */
public interface pjsuaConstants {
  int PJ_SUCCESS = 0;
  int PJ_TRUE = 1;
  int PJ_FALSE = 0;
  /** PJSUA_MAX_ACC */
  int PJSUA_MAX_ACC = 8;

  /** PJ_SUCCESS */
  int g = PJ_SUCCESS;
  /** PJ_TRUE */
  int h = PJ_TRUE;
  /** PJ_FALSE */
  int i = PJ_FALSE;
  /** PJSUA_MAX_ACC */
  int q = PJSUA_MAX_ACC;
  /** value the app gives pjsua_config's 100rel field before its own setting: not required */
  int a = PJ_FALSE;
  /** tunnel option flags the app sets: none */
  int b = 0;
  /** presence option flags the app sets last: enabled */
  int c = PJ_TRUE;
  /** RCS option flags the app sets: group chat enabled */
  int d = PJ_TRUE;
}
