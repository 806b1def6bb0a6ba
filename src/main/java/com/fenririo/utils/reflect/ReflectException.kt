package com.fenririo.utils.reflect

/**
 * 异常信息
 *
 */
class ReflectException : RuntimeException {
    /**
     * Constructor
     *
     * @param message     The message to add to the exception.
     * @param cause        The cause for this exception.
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause)

    /**
     * Constructor
     *
     * @param message     The message to add to the exception.
     */
    constructor(message: String?) : super(message) {}

    /**
     * Constructor
     *
     * @param cause        The cause for this exception.
     */
    constructor(cause: Throwable?) : super(cause) {}

    /**
     * Constructor
     */
    constructor() : super() {}

    companion object {
        /**
         * A fixed serial id keeps serialized instances readable while the class shape stays the
         * same.
         */
        private const val serialVersionUID = -6213149635297151442L
    }
}
