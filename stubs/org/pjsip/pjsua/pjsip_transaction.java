package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_transaction}.
 */
public class pjsip_transaction {
  final pjsip_endpoint endpt;
  final pjsip_role_e role;
  final pjsip_method method = new pjsip_method();
  pjsip_tsx_state_e state;
  pjsip_tx_data last_tx;

  pjsip_transaction(pjsip_endpoint endpt, pjsip_role_e role, String methodName,
      pjsip_tsx_state_e state) {
    this.endpt = endpt;
    this.role = role;
    this.method.name = methodName;
    this.method.id = pjsip_method.idOf(methodName);
    this.state = state;
  }

  /** the endpoint the transaction belongs to */
  public pjsip_endpoint b() {
    return endpt;
  }

  /** role */
  public pjsip_role_e c() {
    return role;
  }

  /** method */
  public pjsip_method d() {
    return method;
  }

  /** state */
  public pjsip_tsx_state_e e() {
    return state;
  }
}
