/*
 * Scheduled task that calls c() on the connection, and then logs an inactivity message and calls
 * A() when y() returns true.
 */
package unnamed;

public final class InactivityTask extends xb5 {
  public final nk5 connection;

  public InactivityTask(nk5 connection, bj5 scheduler) {
    super(scheduler);
    this.connection = connection;
  }

  @Override
  public final void a() {
    nk5 connection = this.connection;
    connection.c();
    if (connection.y()) {
      connection.s().n.a("Inactivity, disconnecting from the service");
      connection.A();
    }
  }
}
