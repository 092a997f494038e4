// Stand-in for the host's PyResolveContext: how far a resolve may go; the stand-in resolves one way only.
package com.jetbrains.python.psi.resolve

/**
 * Has no members, unlike PyCharm's PyResolveContext, which carries a TypeEvalContext.
 */
class PyResolveContext
