package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that forces the enabled TLS protocol versions to <b>TLSv1.1</b>
 * and <b>TLSv1.2</b> on every socket it creates.
 *
 * <p>This factory delegates all the actual socket creation to the wrapped
 * default factory and only adjusts the enabled protocols.</p>
 */
public class Tls12SocketFactory extends SSLSocketFactory {

  // Default system factory all socket creation calls are delegated to.
  private SSLSocketFactory delegate;

  /**
   * Create the factory using the default TLS SocketFactory.
   */
  public Tls12SocketFactory() throws KeyManagementException, NoSuchAlgorithmException {

    // The name "TLS" only selects the context; the versions actually offered are set per socket by
    // enableTls12.
    SSLContext context = SSLContext.getInstance("TLS");
    // (null, null, null): use the default key/trust managers and source of randomness.
    context.init(null, null, null);
    delegate = context.getSocketFactory();
  }

  /**
   * Set the enabled TLS versions to v1.1 and v1.2 on the given socket, when it
   * is an {@link SSLSocket}. Other sockets are returned untouched.
   *
   * @param sc source socket.
   * @return the same socket, with its enabled protocols updated.
   */
  private Socket enableTls12(Socket sc) {

    // instanceof is already false for null, so a null socket is returned as null.
    // setEnabledProtocols replaces the socket's whole list, so versions not named are off. If the
    // platform supports neither name, it throws IllegalArgumentException.
    if (sc != null && sc instanceof SSLSocket) {
      ((SSLSocket)sc).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
    }
    return sc;
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Creates an unconnected socket and enables TLS v1.1/v1.2 on it.
   */
  @Override
  public Socket createSocket() throws IOException {

    // Protocols are set before connect, so they apply to the handshake that follows.
    return enableTls12(delegate.createSocket());
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Returns the default cipher suites of the wrapped factory, unchanged.
   */
  @Override
  public String[] getDefaultCipherSuites() {

    // Only protocol versions are narrowed; cipher suites are left as the delegate reports them.
    return delegate.getDefaultCipherSuites();
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Returns the supported cipher suites of the wrapped factory, unchanged.
   */
  @Override
  public String[] getSupportedCipherSuites() {

    return delegate.getSupportedCipherSuites();
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Layers a socket over an existing socket connected to the given host/port and
   * returns it with TLS v1.1/v1.2 enabled.
   */
  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {

    // s must already be connected to host/port. With autoClose true, closing the returned socket
    // also closes s.
    return enableTls12(delegate.createSocket(s, host, port, autoClose));
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Creates a socket connected to the given host/port and enables TLS v1.1/v1.2 on it.
   */
  @Override
  public Socket createSocket(String host, int port) throws IOException {

    return enableTls12(delegate.createSocket(host, port));
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Creates a socket connected to the given host/port, bound locally to
   * {@code localHost}/{@code localPort}, and enables TLS v1.1/v1.2 on it.
   */
  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {

    return enableTls12(delegate.createSocket(host, port, localHost, localPort));
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Creates a socket connected to the given InetAddress/port and enables TLS v1.1/v1.2 on it.
   */
  @Override
  public Socket createSocket(InetAddress address, int port) throws IOException {

    return enableTls12(delegate.createSocket(address, port));
  }

  /**
   * {@inheritDoc}
   * <br/><br/>
   * Creates a socket connected to the given InetAddress/port, bound locally to the
   * given local address/port, and enables TLS v1.1/v1.2 on it.
   */
  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {

    return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
  }
}
