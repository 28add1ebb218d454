package com.app.login;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.core.AppSession;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.game.menu.LoadingTipPanel;
import com.game.menu.GameScreen;
import com.app.menu.MenuScreen;
import com.game.menu.ShopMenu;
import com.game.screens.BoardScreen;
import com.game.screens.BufferCursor;
import com.game.screens.InfoScreen;
import com.game.screens.StatsScreen;
import com.game.screens.TimerPanel;
import com.ui.EventQueue;
import com.ui.ActionButton;
import com.ui.RingMenu;
import com.ui.screen.ScreenManager;
import com.ui.screen.MapObject;
import com.game.screen.Screen;
import com.game.bubble.FloatingText;
import com.game.bubble.FloatingItem;
import com.game.bubble.Enemy;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.Hitbox2;
import com.game.bubble.Spell;
import com.game.bubble.PartyRoster;
import com.game.bubble.PlayerNameBar;
import com.game.bubble.SpriteInfo;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;
import com.game.bubble.AnimatedSprite2;
import com.game.bubble.TimedBar;
import com.game.bubble.Cursor2;
import com.game.bubble.RecordDef;
import com.game.bubble.Strings;
import com.e.network.Packet;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.e.network.FontStyle;
import com.media.OverlayScreen;
import com.app.screen.PixmapUtil;
import com.app.screen.SoundManager;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public final class PacketHandler extends ScreenManager {
    /**
     * Set from channel 6 messages; falls back to "" when parsing fails.
     */
    private static String lastSenderName = "";
    private static boolean dirtyFlag;
    private static Hashtable imageCache;
    public static boolean busy2;
    /**
     * Sent with every player action from types 2985 to 2997.
     */
    public static String playerName = "";

	public PartyRoster store;
	public LoadingTipPanel activeScene;
	
	public Vector effects;
	public Vector children;
	public Vector characters;
	public MapObject target;
	public GameScreen dialogPanel;
	private int moveDirection;
	private AnimatedSprite2 defaultCursor;
	private int countdownTicks;
	public Cursor2 pendingAction;
	public boolean autoMove;
	public SpriteInfo[] slots;
	public int level2;
	public int activeIndex;
	public boolean facingFlag;
	public short healthValue;
	public short mapId;
	public short mapHeight;
	public short itemCount;
	public Vector effects3;
	/**
	 * Drawn in insertion order on each paint, so later entries appear over earlier ones.
	 */
	private Vector components;
	private Vector buffs;
	public long elapsed;
	private long startTime;
	private Spell pendingNpc;
	private boolean busy3;
	private BoardScreen chatBoard;

	
	private ActionButton backButton;
	private RingMenu bottomPanel;
	private RingMenu rightPanel;
	private RingMenu sidePanel;
	private RingMenu friendButton;
	private RingMenu exitWidget;
	private RingMenu toolPanel;

	
	@Override
	public final void paint(GameCanvas b1) {
        try {

            // The counter only counts down while positive; the frame on which it reaches zero
            // disposes GameData and paints nothing.
            if (AppSession.getInstance().counter > 0) {
                AppSession.getInstance().counter--;
                if (AppSession.getInstance().counter == 0) {
                    GameData.getInstance().dispose();
                    return;
                }
            }

            GameData j1 = GameData.getInstance();
            // If any client image throws while yielding its texture, the block is left with loaded
            // still true, so the whole release pass is retried on a later paint.
            releaseImages:
            if (j1.loaded) {
                try {
                    for (Object o1 : SpriteCache.clientImages.keySet()) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.clientImages.get((Short) o1);
                        c1.getTexture();
                    }
                } catch (Exception e1) {
                    break releaseImages;
                }
                j1.loaded = false;
                if (AppSession.pendingSession != null) {
                    AppSession.pendingSession.finish();
                    AppSession.pendingSession = null;
                }
                com.appsflyer.a_2.a(AppSession.trackKeyD);
                com.appsflyer.a_2.a(AppSession.trackKeyE);
                com.appsflyer.a_2.a(AppSession.trackKeyF);
                // Records of level 1 or less have the client image under the same id removed and
                // disposed deferred; ids without an image are skipped.
                for (Object o1 : GameData.getInstance().stringsById.keySet()) {
                    RecordDef i2 = (RecordDef) GameData.getInstance().stringsById.get((Short) o1);
                    if (i2.level <= 1) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.clientImages.remove((Short) o1);
                        if (c1 != null) {
                            c1.disposeDeferred();
                        }
                    }
                }
                // client images that are kept; all others are released below
                short[] j2 = new short[] {1, 2, 5, 14, 17, 20, 21, 34, 36, 38, 49, 55, 56, 59, 62, 63, 64, 67, 68, 69, 70, 71, 72, 73, 75, 76, 77, 78, 81, 82, 84, 85, 87, 88, 89, 90, 91, 92, 94, 98, 99, 100, 305, 311, 312, 313, 373, 374, 375, 376, 504, 505, 506, 507, 522, SpriteCache.toIconId(496), SpriteCache.toIconId(497), SpriteCache.toIconId(498), SpriteCache.toIconId(499), SpriteCache.toIconId(500), SpriteCache.toIconId(501), SpriteCache.toIconId(502), SpriteCache.toIconId(503)};
                Vector v1 = new Vector();
                // The bound is fixed at 63 rather than j2.length, so an id added to j2 without
                // raising it is never kept.
                for (int i2 = 0; i2 < 63; i2++) {
                    v1.add(Short.valueOf(j2[i2]));
                }
                // Ids 464 to 503 inclusive, 40 in all, are kept as well.
                for (short a1 = 464; a1 <= 503; a1++) {
                    v1.add(Short.valueOf(a1));
                }
                // Each card's icon stays cached.
                for (int i2 = 0; i2 < GameData.getInstance().cards.length; i2++) {
                    v1.add(Short.valueOf(SpriteCache.toIconId(GameData.getInstance().cards[i2].id)));
                }
                // Vector.contains compares by Short.equals, so boxed ids match by value; every
                // client image outside the kept list goes to a_2.a.
                for (Short s1 : (Set<Short>) SpriteCache.clientImages.keySet()) {
                    short a1 = s1.shortValue();
                    if (!v1.contains(Short.valueOf(a1))) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.clientImages.get(Short.valueOf(a1));
                        com.appsflyer.a_2.a(c1);
                    }
                }
                for (Object o1 : SpriteCache.charImages.keySet()) {
                    com.appsflyer.a_2.a((ImageBuffer) SpriteCache.charImages.get((Short) o1));
                }
                // Records of level 3 or less lose their char image under the same key; the removed
                // value can be null when no image was cached.
                for (Object o1 : GameData.getInstance().stringsByKey.keySet()) {
                    RecordDef i3 = (RecordDef) GameData.getInstance().stringsByKey.get((Short) o1);
                    if (i3.level <= 3) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.charImages.remove((Short) o1);
                        com.appsflyer.a_2.b(c1);
                    }
                }
                System.gc();
            }

            if (imageCache != null && imageCache.size() > 0) {
                imageCache.size();
                PixmapUtil.disposeEntries(imageCache);
                System.gc();
            }

            // Runs once per set of dirtyFlag. It drops char images listed in messages, passes
            // every tree image to a_2.a, then selects the music for mapId.
            if (dirtyFlag) {
                for (int i1 = 0; i1 < GameData.getInstance().messages.size(); i1++) {
                    short a1 = ((Short) GameData.getInstance().messages.elementAt(i1)).shortValue();
                    if (SpriteCache.charImages.get(Short.valueOf(a1)) != null) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.charImages.remove(Short.valueOf(a1));
                        com.appsflyer.a_2.b(c1);
                    }
                }
                for (Short s1 : (Set<Short>) SpriteCache.treeImages.keySet()) {
                    short a1 = s1.shortValue();
                    ImageBuffer c1 = (ImageBuffer) SpriteCache.treeImages.get(Short.valueOf(a1));
                    com.appsflyer.a_2.a(c1);
                }
                dirtyFlag = false;
                System.gc();
                SoundManager.getInstance().setTrack(this.mapId);
            }

            this.drawOffset(b1, 0, 0);
            // While a scene is active it is the only thing painted, and the map below is skipped.
            if (this.activeScene != null) {
                this.activeScene.paint(b1);

                // periodic keep-alive packet
                int i1 = this.updateCurrent().isBusyState() ? 10000 : 30000;
                if (System.currentTimeMillis() - this.startTime >= (long) i1) {
                    this.startTime = System.currentTimeMillis();
                    Packet c1 = new Packet((byte) 218);
                    c1.send();
                }
                return;
            }

            // Shifting by the negative view offset makes world coordinates land on screen.
            this.drawOffset(b1, -GameData.getInstance().viewWidth, -GameData.getInstance().viewHeight);
            for (int i1 = 0; i1 < this.components.size(); i1++) {
                MapObject b2 = (MapObject) this.components.elementAt(i1);
                // AnimatedSprite2 components are hidden on playable screens; all other components
                // always draw.
                if (b2 instanceof AnimatedSprite2) {
                    AnimatedSprite2 r1 = (AnimatedSprite2) b2;
                    if (!GameUtil.isPlayableScreen()) {
                        r1.draw2(b1);
                    }
                } else {
                    b2.draw2(b1);
                }
            }
            FloatingText.drawAll(b1);

            // The HUD is baked once, only when this screen is on top with no popups. Setting ready
            // stops it repeating until ready is cleared.
            if (!GameData.getInstance().ready && screenStack.lastElement().equals(this) && popupStack.size() == 0) {
                GameData.getInstance().ready = true;
                Pixmap pixmap = GameData.getInstance().mainCache.getPixmap();
                // The cache is cleared to fully transparent first, so icons from an earlier bake
                // do not remain.
                pixmap.setColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
                pixmap.fill();

                // Icons step 25 units leftward from gameWidth - 25; for gameWidth 480 their x
                // values are 455, 430, 405, 380, 355 and 330, each then scaled by densityScale.
                int i1 = GameData.getInstance().gameWidth - 25;
                // Blending.None copies source pixels including alpha instead of blending them over
                // the cleared pixmap.
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(522).getPixmap(),
                        i1 * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(14).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(36).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(49).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(78).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(82).getPixmap(),
                        (i1 - 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);

                i1 = this.width - 47;
                int i2 = this.height - 51;
                // The three extra icons appear only from activeIndex 6 upward.
                if (this.activeIndex >= 6) {
                    PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(311).getPixmap(),
                            (i1 + 4) * GameData.getInstance().densityScale,
                            (i2 - 78) * GameData.getInstance().densityScale,
                            Blending.None);
                    PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(312).getPixmap(),
                            (i1 - 25) * GameData.getInstance().densityScale,
                            (i2 - 57) * GameData.getInstance().densityScale,
                            Blending.None);
                    PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(313).getPixmap(),
                            (i1 - 73) * GameData.getInstance().densityScale,
                            (GameData.getInstance().gameHeight - 35) * GameData.getInstance().densityScale,
                            Blending.None);
                }
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(17).getPixmap(),
                        (this.width - 52) * GameData.getInstance().densityScale,
                        (this.height - 56) * GameData.getInstance().densityScale,
                        Blending.None);
                // Copying the pixmap into the texture makes the bake visible.
                GameData.getInstance().mainCache.getTexture().draw(pixmap, 0, 0);
            }

            // && binds tighter than ||: panels paint when this screen is on top, or when exactly
            // two screens are stacked with an OverlayScreen on top.
            if (screenStack.size() > 0 && screenStack.lastElement().equals(this)
                    || screenStack.size() == 2 && screenStack.lastElement() instanceof OverlayScreen) {
                this.rightPanel.paint(b1);
                this.sidePanel.paint(b1);
                this.friendButton.paint(b1);
                this.bottomPanel.paint(b1);
                this.exitWidget.paint(b1);
                this.toolPanel.paint(b1);
            }

            if (this.facingFlag) {
                try {
                    // The caller's translation is saved here and restored after the banner, so
                    // later drawing keeps its offset.
                    int i1 = b1.getTranslateX();
                    int i2 = b1.getTranslateY();
                    this.drawOffset(b1, posX, posY);
                    // A 360 by 40 box centred on the screen, drawn at this screen's own offset.
                    this.drawBorderedBox(b1, this.width / 2 - 180, this.height / 2 - 20,
                            360, 40, 24, 55, 56);
                    FontStyle.drawStyled(FontStyle.underlineStyle, b1, Strings.texts[22],
                            this.width / 2, this.height / 2, 2, -2560);
                    this.drawOffset(b1, i1, i2);
                } catch (Exception e1) {
                    GameUtil.onError();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Empty input is ignored. The field is cleared before sending, and the channel comes from the
     * chat page, or from the dialog when one is open.
     */
    public final void submitChatInput(EventQueue j1) {
        try {
            String s1 = j1.text();
            if (s1.length() > 0) {
                j1.setText("");
                byte a1 = this.chatBoard.getPageIndex();
                if (this.dialogPanel != null) {
                    a1 = this.dialogPanel.dial.read();
                    // Dial value and chooser tab differ, for example dial 6 selects tab 1, which
                    // is the tab startWhisper opens.
                    switch (a1) {
                        case 0:
                            this.dialogPanel.chooser.select(0);
                            break;
                        case 1:
                            this.dialogPanel.chooser.select(0);
                            break;
                        case 2:
                            this.dialogPanel.chooser.select(0);
                            break;
                        case 3:
                            this.dialogPanel.chooser.select(4);
                            break;
                        case 4:
                            this.dialogPanel.chooser.select(2);
                            break;
                        case 5:
                            this.dialogPanel.chooser.select(3);
                            break;
                        case 6:
                            this.dialogPanel.chooser.select(1);
                            break;
                        case 7:
                            this.dialogPanel.chooser.select(0);
                            break;
                    }
                }

                Packet c1 = null;
                // Channels 0 to 5 map to opcodes 21 to 26, channel 6 to 28 and channel 7 to 27.
                // Any other value leaves c1 null; the exception is caught below and nothing is
                // sent.
                switch (a1) {
                    case 0:
                        c1 = new Packet((byte) 21);
                        break;
                    case 1:
                        c1 = new Packet((byte) 22);
                        break;
                    case 2:
                        c1 = new Packet((byte) 23);
                        break;
                    case 3:
                        c1 = new Packet((byte) 24);
                        break;
                    case 4:
                        c1 = new Packet((byte) 25);
                        break;
                    case 5:
                        c1 = new Packet((byte) 26);
                        break;
                    case 6:
                        c1 = new Packet((byte) 28);
                        try {
                            // The name is the text before the first ": " with slashes stripped, so
                            // "/bob: hi" yields "bob". Text without ": " keeps the whole string.
                            PacketHandler.lastSenderName = s1.split(": ")[0];
                            PacketHandler.lastSenderName = PacketHandler.lastSenderName.replaceAll("/", "");
                        } catch (Exception e1) {
                            PacketHandler.lastSenderName = "";
                        }
                        break;
                    case 7:
                        c1 = new Packet((byte) 27);
                        break;
                }
                c1.writeString(s1);
                c1.send();
            }
        } catch (Exception e1) {
            GameUtil.onError();
        }
    }

    public final void addComponent(MapObject b1) {
        this.components.add(b1);
    }

    /**
     * A player is replaced rather than duplicated: any entry with the same id is removed, and the
     * new one goes to the end.
     */
    public final void showDialog(Packet c1) throws IOException {
        Player i1 = new Player(c1.readString());
        i1.readFullState(c1);
        for (int i2 = 0; i2 < this.characters.size(); i2++) {
            if (((Player) this.characters.elementAt(i2)).id == i1.id) {
                this.characters.removeElementAt(i2);
                break;
            }
        }
        this.characters.addElement(i1);
    }

    /**
     * Only acts while idle. Types 2000 to 5999 are buttons and targets, 6000 to 6999 are effect
     * info, and the rest fall through to the switch at the end.
     */
    @Override
    public final void drawItem(Hitbox2 by1, int i1, int i2) {
        if (this.isIdle()) {
            // Every handled tap flips name bar visibility, whatever the type.
            PlayerNameBar.visible = !PlayerNameBar.visible;
            if (by1.type < 2000 || by1.type >= 6000) {
                if (by1.type >= 6000 && by1.type < 7000) {
                    // The type offset indexes the player's effects, so type 6002 opens the third
                    // effect.
                    int i3 = by1.type - 6000;
                    TimedBar v1 = (TimedBar) Player.getInstance().effects.elementAt(i3);
                    short startX = v1.posX;
                    int i4 = v1.posY + 20;
                    InfoScreen d1 = new InfoScreen(startX, i4, this, v1);
                    // Clamp order matters. First the right edge is kept on screen. A popup pushed
                    // more than 100 left of its anchor flips to startX - (width + 203), and the
                    // left clamp after it wins over the flip.
                    if (d1.posX > GameData.getInstance().gameWidth - d1.width - this.posX) {
                        d1.posX = (short) (GameData.getInstance().gameWidth - d1.width - this.posX);
                    }
                    if (d1.posX < startX - 100) {
                        d1.posX = (short) (startX - (d1.width + 200 + 3));
                    }
                    if (d1.posX < -this.posX) {
                        d1.posX = (short) (-this.posX);
                    }
                    if (d1.posY > GameData.getInstance().gameHeight - d1.height - this.posY) {
                        d1.posY = (short) (GameData.getInstance().gameHeight - d1.height - this.posY);
                    }
                    this.openScreen(d1);
                    this.focusedItem = d1;
                    return;
                }
            } else {
                try {
                    switch (by1.type) {
                        case 2998: {
                            Packet c1 = new Packet((byte) 85);
                            c1.send();
                            return;
                        }
                        case 2999: {
                            Packet c1 = new Packet((byte) 84);
                            c1.send();
                            return;
                        }
                        case 2991: {
                            AppSession.getInstance();
                            AppSession.restart();
                            return;
                        }
                        case 2986: {
                            Packet c1 = Packet.createAction((byte) -102);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2985: {
							Packet c1 = Packet.createAction((byte) -100);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2987: {
                            Packet c1 = Packet.createAction((byte) -101);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2988: {
                            Packet c1 = Packet.createAction((byte) -103);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2989: {
                            Packet c1 = new Packet((byte) -90);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2990: {
                            Packet c1 = new Packet((byte) -91);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2992: {
                            Packet c1 = new Packet((byte) 30);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2993: {
                            Packet c1 = new Packet((byte) 31);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2994: {
                            Packet c1 = new Packet((byte) 40);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2995: {
                            Packet c1 = new Packet((byte) 41);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        // c1 is declared in this case without braces and reused by case 2997;
                        // giving this case its own block would leave 2997 without a variable.
                        case 2996:
                            Packet c1 = new Packet((byte) 38);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        case 2997:
                            c1 = new Packet((byte) 39);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                    }
                    // Taps are ignored while a target is being selected or when the hitbox carries
                    // no data.
                    if (!this.isSelectingTarget() && by1.data != null) {
                        this.target = (MapObject) by1.data;
                        if (by1.data instanceof Player) {
                            // On map 41, players in state4 4 or 6, or listed in the store roster,
                            // cannot be targeted, and the target is cleared.
                            if (this.mapId == 41) {
                                Player k1 = (Player) by1.data;
                                if (k1.state4 == 4 || k1.state4 == 6 || this.store.containsName(k1.name)) {
                                    this.target = null;
                                    return;
                                }
                                this.pendingNpc = null;
                                this.busy3 = true;
                                this.autoMove = true;
                                this.handleTarget(false);
                                return;
                            }
                            this.pendingNpc = null;
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                        if (by1.data instanceof AnimatedSprite) {
                            ShopMenu.getInstance().setEnabled(false);
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                        // A mounted enemy that is alive while the shop is enabled is not targeted;
                        // this.target already equals by1.data here.
                        if (by1.data instanceof Enemy && ((Enemy) by1.data).isMounted()) {
                            if (ShopMenu.getInstance().isEnabled()
                                    && ((Enemy) this.target).isAlive()) {
                                this.target = null;
                                this.pendingNpc = null;
                                return;
                            }
                            this.pendingNpc = null;
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                        if (by1.data instanceof FloatingItem) {
                            ShopMenu.getInstance().setEnabled(false);
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                    }
                    return;
                } catch (Exception e1) {
                    GameUtil.onError();
                }
            }
            switch (by1.type) {
                case 1001:
                    // Reached only for types below 2000 or from 7000 up, or after a caught
                    // exception in the button block.
                    Packet c1 = new Packet((byte) -95);
                    c1.send();
                    this.openScreen(new MenuScreen(this, Player.getInstance(), this.updateCurrent().npcs));
                    SoundManager.getInstance().playFirstSound();
                    break;
                case 1002:
                    this.pendingAction = null;
                    if (this.target != null) {
                        if (this.target instanceof AnimatedSprite) {
                            this.changeNpcTarget(null, false);
                            break;
                        }
                        if (this.target instanceof Player) {
                            this.buildActionMenu((Player) this.target);
                            break;
                        }
                        if (this.target instanceof Enemy) {
                            Enemy ba1 = (Enemy) this.target;
                            StatsScreen i3 = new StatsScreen(122, 43, this, ba1);
                            if (i3.posX > GameData.getInstance().gameWidth - i3.width - this.posX) {
                                i3.posX = (short) (GameData.getInstance().gameWidth - i3.width - this.posX);
                            }
                            // The anchor is 122, so below 22 means more than 100 left of it,
                            // matching the flip rule used for InfoScreen.
                            if (i3.posX < 22) {
                                i3.posX = (short) (122 - (i3.width + 200 + 3));
                            }
                            if (i3.posX < -this.posX) {
                                i3.posX = (short) (-this.posX);
                            }
                            if (i3.posY > GameData.getInstance().gameHeight - i3.height - this.posY) {
                                i3.posY = (short) (GameData.getInstance().gameHeight - i3.height - this.posY);
                            }
                            this.openScreen(i3);
                            this.focusedItem = i3;
                        }
                    }
                    break;
                case 9000:
                    ShopMenu.resetFlags();
                    this.autoMove = false;
                    this.pendingAction = null;
                    // Tap coordinates are screen-relative; adding the view offset gives world
                    // coordinates.
                    Player.getInstance().moveToPoint(GameData.getInstance().viewWidth + i1,
                            GameData.getInstance().viewHeight + i2);
                    this.defaultCursor = new AnimatedSprite2(184,
                            GameData.getInstance().viewWidth + i1,
                            GameData.getInstance().viewHeight + i2);
                    ShopMenu.getInstance().setEnabled(false);
                    // The start position and time are recorded together with the 1000-tick
                    // countdown.
                    this.healthValue = Player.getInstance().posX;
                    this.itemCount = Player.getInstance().posY;
                    this.elapsed = GameUtil.now();
                    this.countdownTicks = 1000;
                    break;
                case 9001:
                    TimerPanel p1 = new TimerPanel(76, this);
                    this.openScreen(p1);
                    this.focusedItem = p1;
                    break;
            }

            // Paths that return above skip this reset.
            input.reset();
        }
    }

    /**
     * Selects tab 1 and prefills "/name: ", the form that channel 6 parses back into
     * lastSenderName.
     */
    public final void startWhisper(String b1, GameScreen o1) {
        try {
            BufferCursor.whisperTarget = b1;
            o1.chooser.select(1);
            o1.refresh();
            Screen f1 = getCurrent();
            // The dialog opens only when it is not already the current screen, so it is never
            // stacked twice.
            if (f1 != null && !f1.equals(o1)) {
                this.updateCurrent().openScreen(o1);
            }
            // The -1001 hitbox is added at the right edge of the input before the text is set.
            o1.input5.addItem(new Hitbox2(-1001, 0, 0, 0, 0, null, null), o1.input5.width, 0);
            o1.input5.setText("/" + b1 + ": ");
        } catch (Exception e1) {
            GameUtil.onError();
        }
    }

    /**
     * Slot 46 on either side and state4 4, 5 or 6 always block. Guests, or the id equal to
     * lastMapId, are always attackable.
     */
    public final boolean canAttack(Player i1) {
        boolean flag = false;
        for (int i2 = 0; i2 < Player.getInstance().effects.size(); i2++) {
            if (((TimedBar) Player.getInstance().effects.elementAt(i2)).slot == 46) {
                return flag;
            }
        }
        for (int i2 = 0; i2 < i1.effects.size(); i2++) {
            if (((TimedBar) i1.effects.elementAt(i2)).slot == 46) {
                return flag;
            }
        }
        if (i1.state4 == 4 || i1.state4 == 6 || i1.state4 == 5) {
            return flag;
        }
        if (i1.isGuest || Player.getInstance().lastMapId == i1.id) {
            return flag = true;
        }
        // Otherwise both players must have level2 2, or either must have 3, and the target must
        // not be in the store roster.
        if ((i1.level2 == 2 && Player.getInstance().level2 == 2) || i1.level2 == 3
                || Player.getInstance().level2 == 3) {
            if (this.store == null || !this.store.containsName(i1.name)) {
                // Tile types 6, 7 and 10 allow the attack before the mission, level and job
                // checks.
                if (this.updateCurrent().getMapTile().type == 6 || this.updateCurrent().getMapTile().type == 7 || this.updateCurrent().getMapTile().type == 10) {
                    return flag = true;
                }
                // Same mission, a level gap above 10 (levels 30 and 41 differ by 11) or job class
                // 0 on either side blocks.
                if ((i1.activeMission != null && Player.getInstance().activeMission != null
                        && i1.activeMission.id.equals(Player.getInstance().activeMission.id))
                        || GameUtil.abs(Player.getInstance().getLevel() - i1.getLevel()) > 10
                        || Player.getInstance().jobClass == 0 || i1.jobClass == 0) {
                    return flag;
                }
                return flag = true;
            }
        }
        return flag;
    }

    public final void applyServerUpdate(Packet c1) {
        try {
            // The open MenuScreen is handed the rebuilt npc list, so it does not keep showing the
            // old one.
            Player.getInstance().readMapSelection(c1);
            this.updateCurrent().buildMenu();
            Screen f1 = getCurrent();
            if (f1 instanceof MenuScreen) {
                ((MenuScreen) f1).items9 = this.updateCurrent().npcs;
            }
        } catch (Exception e1) {
            GameUtil.onError();
        }
    }
}
