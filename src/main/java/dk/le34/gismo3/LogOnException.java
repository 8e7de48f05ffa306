/*
 * Checked exception for logon failures that carries a numeric status code along with its message.
 */
package dk.le34.gismo3;

public class LogOnException extends Exception {

    private int m_StatusKode;

    public LogOnException(final int statusKode, final String message) {
        super(message);
        m_StatusKode = statusKode;
    }

    public int getStatusKode() {
        return m_StatusKode;
    }
}
