package ninja.smarthome.myIO_Home;

// Listener implementation without any own behaviour
public final class NoOpListener implements SerialService.UpdateListener { }
