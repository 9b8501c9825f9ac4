package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the game's file server (the level, icon and settings files the main screen
 * downloads): a small HTTP server on 127.0.0.1 that serves the files of one folder.
 *
 * GET {baseUrl}/a/b.svg answers 200 with the bytes of {folder}/a/b.svg; a missing file, a folder
 * or a path leaving the folder answers 404. Repeated slashes count as one ("/res//x" = "/res/x").
 *
 * API:
 *   FileServer server = FileServer.start(folder);   // on a free port
 *   server.getBaseUrl();                            // "http://127.0.0.1:<port>", no trailing slash
 *   server.stop();
 * Point the SERVER_HTTP_PATH and SERVER_HTTP_MIRROR_PATH settings at getBaseUrl() (or a sub-folder
 * URL under it) so that downloads reach this server.
 *
 * From a shell: java -cp target/classes server.FileServer <folder> [port] (port 0 or none = free port);
 * it prints the base URL and serves until stopped.
 */
public final class FileServer {
  private final HttpServer httpServer;
  private final Path folder;

  private FileServer(HttpServer httpServer, Path folder) {
    this.httpServer = httpServer;
    this.folder = folder;
  }

  public static FileServer start(Path folder) throws IOException {
    return start(folder, 0);
  }

  public static FileServer start(Path folder, int port) throws IOException {
    HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    FileServer server = new FileServer(httpServer, folder.toAbsolutePath().normalize());
    httpServer.createContext("/", server::handle);
    httpServer.start();
    return server;
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + httpServer.getAddress().getPort();
  }

  public void stop() {
    httpServer.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
      Path file = folder.resolve(path).normalize();
      if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
        exchange.sendResponseHeaders(404, -1);
        return;
      }
      byte[] body = Files.readAllBytes(file);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    } finally {
      exchange.close();
    }
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("usage: FileServer <folder> [port]");
      System.exit(2);
    }
    FileServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println(server.getBaseUrl());
  }
}
