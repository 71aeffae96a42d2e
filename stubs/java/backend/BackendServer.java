// Stand-in for the app's backend (the /lib/*.php calls on versionM("server")), which is not here: a small working
// replacement on localhost that keeps each user's points in memory. Like a real web server it takes the query string
// as the app sends it (goo_payment's pTid carries a raw '^', which the JDK's HttpServer refuses), so it reads HTTP itself.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendServer implements Runnable {
	static final int WELCOME_GIFT = 500, DAILY_FREE = 100;
	private final ServerSocket socket;
	private final Map<String, User> users = new HashMap<>();
	private final Set<String> orders = new HashSet<>();

	private static class User {
		int points, gift = WELCOME_GIFT;
		String token, allimy, freeDay;
		boolean hadFreeProduct;
		final List<String> used = new ArrayList<>();
	}

	private BackendServer(ServerSocket socket) {
		this.socket = socket;
	}

	public static BackendServer start(int port) throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		BackendServer server = new BackendServer(socket);
		Thread thread = new Thread(server, "backend");
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	public void stop() throws IOException {
		socket.close();
	}

	public synchronized Integer points(String userID) {
		User user = users.get(userID);
		return user == null ? null : user.points;
	}

	public synchronized String pushSetting(String userID) {
		User user = users.get(userID);
		return user == null ? null : user.token + " " + user.allimy;
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				String target = in.readLine().split(" ")[1];
				for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
				}
				int q = target.indexOf('?');
				Map<String, String> query = new HashMap<>();
				for (String pair : (q < 0 ? "" : target.substring(q + 1)).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
				String body = answer(q < 0 ? target : target.substring(0, q), query);
				byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
				OutputStream out = client.getOutputStream();
				out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
						+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(bytes);
			} catch (Exception e) {
				if (!socket.isClosed()) e.printStackTrace();
			}
		}
	}

	synchronized String answer(String path, Map<String, String> query) {
		String userID = query.get("userID");
		if (path.equals("/lib/goo_payment.php")) {
			userID = query.getOrDefault("pTid", "").split("\\^")[0];
		}
		if (path.equals("/lib/dbMove.php") && userID != null) {
			users.putIfAbsent(userID, new User());
			return "ok";
		}
		User user = users.get(userID);
		if (user == null) {
			return path.startsWith("/lib/") ? "회원 정보가 없습니다." : null;
		}
		switch (path) {
			case "/lib/registGCM.php":
				user.token = query.get("key");
				return "ok";
			case "/lib/AllimyStory.php":
				user.allimy = query.get("Allimy");
				return "ok";
			case "/lib/freePoint.php":
				String today = LocalDate.now().toString();
				if (today.equals(user.freeDay)) return "no";
				user.freeDay = today;
				user.points += DAILY_FREE;
				return "ok";
			case "/lib/giftPoint.php":
				if (user.gift == 0) return "no";
				user.points += user.gift;
				user.gift = 0;
				return "ok";
			case "/lib/pointMinus.php":
				int money = Integer.parseInt(query.get("money"));
				if (user.points < money) return "0";
				user.points -= money;
				user.used.add(query.get("name"));
				return "1";
			case "/lib/freeCheck2.php":
				return user.hadFreeProduct ? "무료 상품은 한 번만 받을 수 있습니다." : "no";
			case "/lib/goo_payment.php":
				String sku = query.get("pTid").substring(userID.length() + 1);
				if (!orders.add(query.get("ORDER_ID"))) return "이미 처리된 주문입니다.";
				if (!sku.matches("a_\\d+")) user.hadFreeProduct = true;
				String digits = sku.replaceAll("\\D", "");
				user.points += digits.isEmpty() ? 0 : Integer.parseInt(digits);
				return "ok";
			case "/lib/userDataDelete.php":
				users.remove(userID);
				return "ok";
			default:
				return null;
		}
	}
}
