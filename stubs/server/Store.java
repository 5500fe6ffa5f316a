// Stand-in for the game's server, which is not part of this project: accounts and characters.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts and their characters, kept in memory (nothing is written back). Seeded from
 * {@code data/accounts.txt}: one record a line, fields split by {@code |}:
 * {@code account|user|password[|player's name]} and {@code character|user|name|class|sex|exp}.
 */
public final class Store {

    /** Places in the lobby (the client shows three and refuses a fourth). */
    public static final int SLOTS = 3;

    public static final class Account {
        public final String user;
        public final String password;
        public final List<Hero> heroes = new ArrayList<Hero>();
        /** The player's own name (LoginDialog); null until given. */
        public String playerName;

        Account(String user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** A character with what the lobby and the world entry show of it. */
    public static final class Hero {
        public int id;
        public String name;
        public byte vocation;
        public byte sex;
        public int hp = 100;
        public int maxHp = 100;
        public int mp = 50;
        public int maxMp = 50;
        public long exp;
        public int gold = 1000;
        public short mapId = -1;
        public short x;
        public short y;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private int nextHeroId = 1;

    static Store load(File file) throws IOException {
        Store store = new Store();
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            if (f[0].equals("account")) {
                Account account = new Account(f[1], f[2]);
                account.playerName = f.length > 3 ? f[3] : null;
                store.accounts.put(f[1].toLowerCase(), account);
            } else if (f[0].equals("character")) {
                Hero hero = store.create(store.accounts.get(f[1].toLowerCase()), f[2], Byte.parseByte(f[3]));
                hero.sex = Byte.parseByte(f[4]);
                hero.exp = Long.parseLong(f[5]);
            } else {
                throw new IOException(file + ":" + (i + 1) + ": unknown record " + f[0]);
            }
        }
        return store;
    }

    /** The account when the password is right, else null. */
    public synchronized Account login(String user, String password) {
        Account account = accounts.get(user.trim().toLowerCase());
        return account != null && account.password.equals(password) ? account : null;
    }

    public synchronized boolean nameTaken(String name) {
        for (Account account : accounts.values()) {
            for (Hero hero : account.heroes) {
                if (hero.name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The character of that name (any case), or null. */
    public synchronized Hero hero(String name) {
        for (Account account : accounts.values()) {
            for (Hero hero : account.heroes) {
                if (hero.name.equalsIgnoreCase(name)) {
                    return hero;
                }
            }
        }
        return null;
    }

    /** Adds a character to the account. */
    public synchronized Hero create(Account account, String name, byte vocation) {
        Hero hero = new Hero();
        hero.id = nextHeroId++;
        hero.name = name;
        hero.vocation = vocation;
        account.heroes.add(hero);
        return hero;
    }
}
