import java.io.IOException;

/**
 * The event pages: /file/eventpage/N (tile events: 10m is map m's passing tile, 10m+1..3 its landing
 * tiles a, b, c) and /file/dataeventpage/N (map triggers and chained scripts). A page is a byte count
 * and the events; an event is its kind byte and the fields its reader reads (EventScript.readEvent).
 */
public class EventPages extends GameData {

    // per map: {dataeventpage, mode}; modes 0 random after landing, 1 every step, 2 human's turn, 3 round end
    static final int[][][] TRIGGERS = {
        {{0, 0}, {1, 1}, {2, 2}, {3, 3}},
        {{5, 0}, {1, 1}, {2, 2}, {3, 3}},
        {{6, 0}, {1, 1}, {2, 2}, {3, 3}},
    };

    /**
     * Targets of a script, written as its target byte.
     */
    static final int SELF = 0, OWNER = 1, ALL = 2, BY_LOTS = 3, BY_BUILDINGS = 4, OTHERS = 5, FIRST = 6;
    /**
     * Counter indexes: event 0 adds 1 to PASS_COUNTER, and trigger 1 pays out at 3 and sets it
     * back to 0, so the two must keep the same index.
     */
    static final int PASS_COUNTER = 5, VISITS = 6;

    /**
     * Every field order below must match what EventScript.readEvent reads; a page off by one byte
     * misreads every later event.
     */
    static void write() throws IOException {
        // ---- map0, the village
        event(0, counter(2, PASS_COUNTER, 1), counter(2, 0, 5),
            dialog("路過小站，體力值+5。", "face01.png", new int[] {0xD02020, 0, 4}),
            script(SELF, 0, 0, money(1, 0, 200, true)));
        event(1, options(2,
            "買樂透", list(script(SELF, 0, 0, money(2, 0, 500, true)),
                random(list(script(SELF, 0, 0, money(1, 0, 2000, true))),
                    list(dialog("沒中獎，下次再來！", "face02woops.png")),
                    list(script(SELF, 0, 0, item(0, 2, 1))))),
            "許願", list(script(SELF, 0, 0, angel()), counter(0, 3, 10), counter(0, 4, 3)),
            "離開", list()));
        event(2, when(0, 1, 0,
            list(dialog("又見面了！", "face03.png"), flag(1, true),
                branch(0, list(dialog("一號玩家，加油！", "face01.png")), list(dialog("二號玩家，加油！", "face01.png")),
                    list(dialog("三號玩家，加油！", "face01.png"))),
                branch(1, list(dialog("遇到二號玩家了！", "face03.png")), list(dialog("遇到三號玩家了！", "face03.png")),
                    list(dialog("大家都在這裡！", "face03.png")))),
            list(dialog("第一次來中央廣場，記住你了。", "face03.png"), flag(1, true), counter(2, VISITS, 1),
                bySeason(list(dialog("春天的廣場開滿了花。", "face03.png")), list(dialog("夏天的廣場好熱。", "face03.png")),
                    list(dialog("秋天的廣場落葉滿地。", "face03.png")), list(dialog("冬天的廣場下雪了。", "face03.png"))))));
        event(3, options(2,
            "搭車去城市", list(fade(0, 300), go("map1"), fade(1, 300), dialog("歡迎來到城市！", "face02smile.png")),
            "搭船去海邊", list(fade(0, 300), go("map2"), fade(1, 300), dialog("歡迎來到海邊！", "face02smile.png")),
            "留在村莊", list()));

        // ---- map1, the city: land operations, travel and the targets of a script
        event(10, script(OTHERS, 0, 0, money(2, 0, 100, true)), sprite(0, "firework", 1, 1, 0, 0));
        event(11, land(0, 0, 0, 0, levelOp(0, 1), price(0, 300), landFlash(), landFocus(), landEffect(0, 1)),
            land(1, 4, 1, 0, levelOp(1, 1), price(1, 100), auction()),
            land(2, 0, 0, 1, landFlash()),
            land(3, 0, 0, 4, price(0, 100)));
        event(12, random(
            list(dialog("坐車去兜風！", "face01.png"), script(SELF, 0, 0, car(9, 9))),
            list(script(SELF, 0, 0, move(2, 9), flash())),
            list(script(SELF, 0, 0, ambulance(2, 2), held(1, 2))),
            list(script(SELF, 0, 0, police(9, 2), held(2, 2))),
            list(script(SELF, 0, 0, turn(4), walk(0, 2))),
            list(script(SELF, 0, 0, turn(1), walk(1, 2)))));
        event(13, script(OWNER, 0, 0, money(1, 0, 500, true)),
            script(ALL, 0, 0, strength(1, 0, 10)),
            script(BY_LOTS, 3, 0, money(2, 0, 300, true)),
            script(BY_BUILDINGS, 4, 0, money(1, 0, 300, true)),
            script(BY_LOTS, 0, 0, focus()),
            script(OTHERS, 0, 0, flash()),
            script(FIRST, 0, 0, focus(), mapEffect(1, 1)));

        // ---- map2, the sea: banners, land levels, held states, strength and cards
        event(20, banner("banner.png", 20, 0), dialog("海風吹來，好舒服。", "face03.png"), banner("banner.png", 20, 1));
        event(21, script(SELF, 0, 0, levels(0, 1, 0, 0), levels(1, 1, 1, 1), levels(0, 1, 2, 50),
            build(0, 1, 0, 0), build(1, 1, 1, 1), build(0, 1, 2, 50)));
        event(22, script(SELF, 0, 0, randomWalk(2), strength(0, 0, 50), strength(2, 0, 10), item(0, 3, 1), item(1, 0, 1)),
            offer(true, false, true, true));
        event(23, options(2,
            "回村莊", list(fade(0, 300), go("map0"), fade(1, 300)),
            "去城市", list(fade(0, 300), go("map1"), fade(1, 300)),
            "留在海邊", list()));

        // ---- map triggers
        trigger(0, random(
            list(script(SELF, 0, 0, money(1, 0, 300, true))),
            list(script(SELF, 0, 0, devil(), money(2, 0, 300, true))),
            list(effect(0, 2, 5, 5)),
            list(sprite(1, "firework", 1, 1, 0, 0), dialog("放煙火囉！", "face03.png"), sprite(2, "firework", 1, 1, 0, 0)),
            list(music("map0b.mid"), dialog("換首歌聽聽。", "face03.png")),
            list(chain(4))));
        trigger(1, when(1, PASS_COUNTER, 3,
            list(dialog("路過小站三次，體力值+20！", "face01.png"), counter(0, PASS_COUNTER, 0), script(SELF, 0, 0, strength(1, 0, 20))),
            list()));
        // On day 1 the offer flags all four cards.
        trigger(2, onDay(1, list(offer(true, true, true, true)), list()));
        // On day 48 the first player's money is compared with 20000, and then the game ends.
        trigger(3, onDay(48, list(byMoney(20000,
                list(dialog("時間到！你的金幣最多，你贏了！", "face02smile.png")),
                list(dialog("時間到！平手！", "face02.png")),
                list(dialog("時間到！你輸了，下次加油！", "face02woops.png"))),
            gameOver()), list()));
        // Page 4 is the target of chain(4) in triggers 0, 5 and 6, so renumbering it breaks those.
        trigger(4, dialog("連鎖事件：大家各得100金幣。", "face01.png"), script(ALL, 0, 0, money(1, 0, 100, false)));
        trigger(5, random(
            list(script(SELF, 0, 0, held(0, 1))),
            list(script(SELF, 0, 0, held(3, 2))),
            list(script(SELF, 0, 0, money(0, 0, 5000, true))),
            list(chain(4))));
        trigger(6, random(
            list(script(SELF, 0, 0, strength(2, 1, 5))),
            list(script(SELF, 0, 0, item(0, 1, 1))),
            list(chain(4))));
    }

    static void event(int n, byte[]... events) throws IOException {
        save("file/eventpage/" + n, list(events));
    }

    static void trigger(int n, byte[]... events) throws IOException {
        save("file/dataeventpage/" + n, list(events));
    }

    static byte[] list(byte[]... events) {
        // One count byte for the events, then the events back to back.
        return bytes(b(events.length), bytes((Object[]) events));
    }

    // 1: text dialog; ranges {colour, from, to}
    static byte[] dialog(String text, String face, int[]... ranges) {
        byte[] r = new byte[0];
        for (int[] range : ranges) r = bytes(r, range[0], range[1], range[2]);
        // Layout: kind 1, the range count, three ints per range, the text, the face, and then
        // fixed fields.
        return bytes(b(1), b(ranges.length), r, text, face, b(2), true, b(1));
    }

    // 2: 0 fade out, 1 fade in
    static byte[] fade(int kind, int ms) { return bytes(b(2), b(kind), ms); }

    // 3: a script on its targets, with its effects
    static byte[] script(int target, int sub, int amount, byte[]... effects) {
        // Layout: kind 3, target, sub, amount as an int, the effect count, then the effects.
        return bytes(b(3), b(target), b(sub), amount, b(effects.length), bytes((Object[]) effects));
    }

    static byte[] car(int x, int y) { return bytes(b(0), b(0), b(x), b(y)); }
    static byte[] move(int x, int y) { return bytes(b(0), b(1), b(x), b(y)); }
    static byte[] ambulance(int x, int y) { return bytes(b(0), b(2), b(x), b(y)); }
    static byte[] police(int x, int y) { return bytes(b(0), b(3), b(x), b(y)); }
    static byte[] turn(int direction) { return bytes(b(1), b(direction)); }
    static byte[] money(int mode, int target, int amount, boolean show) { return bytes(b(2), b(mode), b(target), amount, show); }
    static byte[] walk(int mode, int steps) { return bytes(b(3), b(mode), b(steps)); }
    static byte[] flash() { return new byte[] {5}; }
    static byte[] focus() { return new byte[] {6}; }
    static byte[] mapEffect(int id, int times) { return bytes(b(7), b(id), b(times)); }
    static byte[] held(int kind, int days) { return bytes(b(8), b(kind), b(days)); }
    static byte[] levels(int mode, int amount, int target, int count) { return bytes(b(9), b(mode), amount, b(target), b(count)); }
    static byte[] build(int mode, int amount, int target, int count) { return bytes(b(10), b(mode), b(amount), b(target), b(count)); }
    static byte[] angel() { return new byte[] {11}; }
    static byte[] devil() { return new byte[] {12}; }
    static byte[] randomWalk(int turns) { return bytes(b(13), b(turns)); }
    static byte[] strength(int mode, int target, int amount) { return bytes(b(14), b(mode), b(target), amount); }
    static byte[] item(int mode, int id, int count) { return bytes(b(15), b(mode), b(id), b(count)); }

    // 4: a flag; 5: a counter (0 set, 2 add, 3 take)
    static byte[] flag(int index, boolean on) { return bytes(b(4), s(index), on); }
    /**
     * Unlike op and operand, the index is written as an int, not a byte.
     */
    static byte[] counter(int op, int index, int operand) { return bytes(b(5), b(op), index, b(operand)); }

    // 6: up to three choices (name, list), then the one that does nothing
    static byte[] options(int nothing, Object... choices) {
        // Choices come in name and list pairs, so three pairs write a count of 3; an odd count
        // throws at choices[i + 1].
        byte[] out = bytes(b(6), b(choices.length / 2));
        for (int i = 0; i < choices.length; i += 2) {
            out = bytes(out, choices[i], choices[i + 1]);
        }
        // Every call passes 2, the third choice, whose list is empty.
        return bytes(out, b(nothing));
    }

    // 7: the map's music
    static byte[] music(String name) { return bytes(b(7), name, b(0), b(0)); }

    // 8: one of the lists at random
    static byte[] random(byte[]... lists) { return bytes(b(8), b(lists.length), bytes((Object[]) lists)); }

    // 9: kind 0 flag key set, 1 counter key >= min
    static byte[] when(int kind, int key, int min, byte[] yes, byte[] no) { return bytes(b(9), b(kind), key, b(min), yes, no); }

    // 10: a map effect on a tile; 11: a sprite (0 play, 1 keep, 2 clear; position 0 tile, 1 centre)
    static byte[] effect(int sheet, int times, int x, int y) { return bytes(b(10), b(sheet), b(times), b(x), b(y)); }
    /**
     * Here x and y are ints, where effect writes them as bytes.
     */
    static byte[] sprite(int action, String name, int repeat, int mode, int x, int y) { return bytes(b(11), b(action), name, b(repeat), b(mode), x, y); }

    // 12: a banner (0 show, 1 clear)
    static byte[] banner(String name, int y, int mode) { return bytes(b(12), name, y, b(mode)); }

    // 13: land operations; target mode 0 the player's lot, 1 the cell x, y, 2 the road of lots of its area, 3 the area
    static byte[] land(int mode, int x, int y, int area, byte[]... ops) { return bytes(b(13), b(mode), b(x), b(y), b(area), b(ops.length), bytes((Object[]) ops)); }
    static byte[] levelOp(int mode, int value) { return bytes(b(0), b(mode), b(value)); }
    static byte[] price(int mode, int amount) { return bytes(b(1), b(mode), amount); }
    static byte[] auction() { return new byte[] {2}; }
    static byte[] landFlash() { return new byte[] {3}; }
    static byte[] landFocus() { return new byte[] {4}; }
    static byte[] landEffect(int id, int times) { return bytes(b(5), b(id), b(times)); }

    // 14: a chained script; 15: another map; 16: the end of the game
    static byte[] chain(int page) { return bytes(b(14), page); }
    static byte[] go(String map) { return bytes(b(15), map, b(0), b(0)); }
    static byte[] gameOver() { return new byte[] {16}; }

    // 19: the item-card offer of the flagged cards
    static byte[] offer(boolean... flags) { return bytes(b(19), flags[0], flags[1], flags[2], flags[3]); }

    // 20: mode 0 by player, 1 by who shares the tile
    static byte[] branch(int mode, byte[]... lists) { return bytes(b(20), b(mode), b(lists.length), bytes((Object[]) lists)); }

    // 21: on a day or not; 22: by season; 23: the first player's money above, at, below
    static byte[] onDay(int day, byte[] yes, byte[] no) { return bytes(b(21), s(day), yes, no); }
    static byte[] bySeason(byte[] spring, byte[] summer, byte[] autumn, byte[] winter) { return bytes(b(22), spring, summer, autumn, winter); }
    static byte[] byMoney(int threshold, byte[] more, byte[] equal, byte[] less) { return bytes(b(23), threshold, more, equal, less); }
}
