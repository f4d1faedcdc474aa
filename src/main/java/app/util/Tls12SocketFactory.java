/*
 * Wraps another SSLSocketFactory and limits each socket it creates to TLSv1.2. Every createSocket
 * overload delegates and then passes the result through enableTls12. Cipher-suite queries go
 * straight to the delegate, unchanged. Sockets that are not SSLSocket instances come back
 * untouched.
 */
package app.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

  private static final String[] TLS_PROTOCOLS = {"TLSv1.2"};

  private final SSLSocketFactory delegate;

  public Tls12SocketFactory(SSLSocketFactory sslSocketFactory) {
    this.delegate = sslSocketFactory;
  }

  /**
   * setEnabledProtocols replaces the whole list and throws IllegalArgumentException if the
   * provider does not support TLSv1.2.
   */
  private Socket enableTls12(Socket socket) {
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
    }
    return socket;
  }

  @Override
  public Socket createSocket(String s, int i) throws IOException {
    return enableTls12(this.delegate.createSocket(s, i));
  }

  @Override
  public Socket createSocket(String s, int i, InetAddress inetaddress, int j)
    throws IOException {
    return enableTls12(this.delegate.createSocket(s, i, inetaddress, j));
  }

  @Override
  public Socket createSocket(InetAddress inetaddress, int i)
    throws IOException {
    return enableTls12(this.delegate.createSocket(inetaddress, i));
  }

  @Override
  public Socket createSocket(InetAddress inetaddress, int i,
		  InetAddress inetaddress1, int j) throws IOException {
    return enableTls12(this.delegate.createSocket(inetaddress, i,
      inetaddress1, j));
  }

  /**
   * Layers TLS over an already connected socket. The flag is autoClose, which closes that socket
   * when the TLS socket closes.
   */
  @Override
  public Socket createSocket(Socket socket, String s, int i,
		  boolean flag) throws IOException {
    return enableTls12(this.delegate.createSocket(socket, s, i,
      flag));
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

}
