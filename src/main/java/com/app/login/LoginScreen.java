/*
 * Login screen that sets up username and password fields, a remember checkbox, action buttons and
 * a small pop-up menu, then sends a login packet to the chosen server. Saved accounts are read
 * into savedAccounts at construction, prefill the fields, and are written back by storeAccount in
 * the same count-then-pairs layout. The chosen server is static, so the static connectToServer can
 * use it, and saveServer keeps it as a "description:cost" string. menuState is moved by
 * handleEvent, drawItem and update, and paint draws menu labels only once the menu is fully open.
 */
package com.app.login;

import app.graphics.GameCanvas;
import com.game.menu.IntroScreen;
import com.game.menu.CredentialsScreen;
import com.game.menu.MenuPanel;
import com.game.menu.OptionSelectPanel;
import com.game.menu.OptionsPanel;
import com.game.menu.RegisterScreen;
import com.game.menu.TwoLevelPickerPanel;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.ItemGroup;
import com.game.bubble.ItemInfo;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.PacketReader;
import com.e.network.PacketWriter;
import com.e.network.SpriteCache;
import com.e.network.Trig;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.EventQueue;

import java.util.Vector;

public final class LoginScreen extends ParticleScene {

    private static byte pendingFlag = 0;
    /**
     * Chosen server; its description is used as the host and its cost as the port.
     */
    private static ItemInfo selectedServer;

    /**
     * Set to true by sendLoginRequest and passed as the save flag by submitAccount.
     */
    private boolean saveAccount;
    /**
     * Each entry is a two-element array of username and password; the last entry is the one
     * prefilled at startup.
     */
    private Vector savedAccounts;
    private int menuState = 0; // 0=idle, 1=opening, 2=open, -1=closing, -2=closed
    private int centerX;
    private int centerY;
    private int labelX;
    private int labelY;
    LoginField usernameField;
    private EventQueue passwordField;
    private CheckBox rememberCheckbox;
    /**
     * The three pop-up options, which slide out of menuAnchor; an option's index selects both its
     * distance from the anchor and its label in Strings.menuItemLabels.
     */
    private Vector menuItems;
    private ActionButton menuAnchor;

    private LoginScreen() {
        loadAccounts();
        centerX = width / 2;
        centerY = height / 2;
        labelX = centerX - 25;
        labelY = centerY - 25;
        usernameField = new LoginField(this, centerX - 25, centerY - 27, 120, Strings.usernameLabels[1], this, -11, 0);
        addItem(usernameField);
        usernameField.maxLength = 16;
        passwordField = addTextInput(centerX - 25, centerY - 27 + 25, 120, Strings.passwordLabels[1], this, 1);
        loadAccounts();
        // The last element is the account stored most recently, because storeAccount moves an
        // updated entry to the end.
        if (savedAccounts.size() > 0) {
            String[] last = (String[]) savedAccounts.lastElement();
            usernameField.setText(last[0]);
            passwordField.setText(last[1]);
        }
        rememberCheckbox = addLabel(centerX - 25, centerY - 25 + 50, Strings.rememberLabel, this, 1000);
        rememberCheckbox.setChecked(true);
        addButton(usernameField.posX + usernameField.width / 2 - 65, centerY - 25 + 100, Strings.loginLabel, this, 1001, 13);
        addButton(5, GameData.getInstance().gameHeight - 62, Strings.registerLabel, this, 1002, 21);
        addButton(5, GameData.getInstance().gameHeight - 42, Strings.loginScreenLabel, this, 1006, 21);
        addButton(5, GameData.getInstance().gameHeight - 22, Strings.loginScreen3Label, this, 1003, 21);
        addButton(centerX + 60, centerY - 25 + 65, Strings.changeServerLabel, this, 1004, 42);
        menuItems = new Vector();
        // Toggle button for the pop-up (event 1010); its posY is where the options rest when
        // closed and what they are measured from when open.
        menuAnchor = addButton(GameData.getInstance().gameWidth - 22, GameData.getInstance().gameHeight - 22, "", this, 1010, 66);
        ActionButton option1 = addButton(GameData.getInstance().gameWidth - 22, GameData.getInstance().gameHeight - 22, "", this, 1011, 74);
        option1.setHighlighted(true);
        menuItems.add(option1);
        ActionButton option2 = addButton(GameData.getInstance().gameWidth - 22, GameData.getInstance().gameHeight - 22, "", this, 1012, 554);
        option2.setHighlighted(true);
        menuItems.add(option2);
        ActionButton option3 = addButton(GameData.getInstance().gameWidth - 22, GameData.getInstance().gameHeight - 22, "", this, 1009, 43);
        option3.setHighlighted(true);
        menuItems.add(option3);
        addButton(GameData.getInstance().gameWidth - 22 - 22, GameData.getInstance().gameHeight - 22, "", this, 1008, 457);
        addButton(GameData.getInstance().gameWidth - 22 - 22 - 22, GameData.getInstance().gameHeight - 22, "", this, 1007, 86);
        // Defaults to the scrolled-to item of the selected group and falls back to item 0 when
        // that lookup throws, for example when the offset is out of range.
        ItemGroup group = GameData.getInstance().sets[ItemGroup.selectedIndex];
        try {
            selectedServer = group.items[ItemGroup.scrollOffset];
        } catch (Exception e) {
            selectedServer = group.items[0];
        }
        // A stored "name:port" pair overrides the default when it matches an item's description
        // (case-insensitively) and cost in any group; on a match it is saved again and the
        // constructor ends.
        try {
            String storedServer = com.appsflyer.a_2.h("myserver");
            String[] parts = storedServer.split(":");

            for (int g = 0; g < GameData.getInstance().sets.length; ++g) {
                for (int i = 0; i < GameData.getInstance().sets[g].items.length; ++i) {
                    ItemInfo item = GameData.getInstance().sets[g].items[i];
                    if (item.description.toLowerCase().equals(parts[0].toLowerCase())
                            && item.cost == Integer.parseInt(parts[1])) {
                        selectedServer = item;
                        saveServer();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // A missing value, an entry without a colon or a non-numeric port throws here, and the
            // default server is saved instead.
            saveServer();
        }

    }

	public static ParticleScene createScreen() {
		return new LoginScreen();
	}

	/**
	 * Called before each login; it only connects when no connection is reported, using the static
	 * selectedServer, and swallows every exception.
	 */
	public static void connectToServer() {
		try {
			// Pauses 100 ms on each of up to ten passes in which a connection is reported, so at
			// most about one second.
			for (int i = 0; i < 10; ++i) {
				if (Trig.getInstance().isConnected()) {
					GameUtil.sleepMillis(100L);
				}
			}

			if (!Trig.getInstance().isConnected()) {
				GameData.getInstance().host = selectedServer.description;
				GameData.getInstance().port = selectedServer.cost;
				GameData.getInstance().connect();
				Trig.getInstance().startListening();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Resets the list and reads a short count followed by that many username/password string
	 * pairs, each passed through GameUtil.decode.
	 */
	private void loadAccounts() {
		savedAccounts = new Vector();
		PacketReader r = null;

		try {
			r = com.appsflyer.a_2.c("arr_acc");
			if(r != null) {
			   short count = r.readShort();

			   for(int i = 0; i < count; ++i) {
			      String[] account = new String[2];
			      String user = r.readString();
			      Trig.getInstance();
			      account[0] = GameUtil.decode(user);
			      String pass = r.readString();
			      Trig.getInstance();
			      account[1] = GameUtil.decode(pass);
			      savedAccounts.add(account);
			   }
			}
		} catch (Exception e) {
			// A read failure keeps the entries read so far; the finally block closes the reader in
			// either case.
			GameUtil.noOp4();
		} finally {
			if(r != null) {
			   r.close();
			}
		}

	}

	/**
	 * Writes the action code -127, username, password, minSize and maxSize; returns null if the
	 * packet cannot be created.
	 */
	private Packet buildLoginPacket() {
		Packet pkt = null;

		try {
			pkt = Packet.createAction((byte) -127);
			pkt.writeString(usernameField.getText());
			pkt.writeString(passwordField.getText());
			pkt.writeInt(GameData.getInstance().minSize);
			pkt.writeInt(GameData.getInstance().maxSize);
		} catch (Exception e) {
			GameUtil.noOp4();
		}

		return pkt;
	}

	/**
	 * Stores the server in the same "description:port" form that the constructor parses.
	 */
	private static void saveServer() {
		com.appsflyer.a_2.a("myserver", selectedServer.description + ":" + (int) selectedServer.cost);
	}

	@Override
	public final void handleKey(int key) {
	}

	@Override
	public final void handleEvent(int event, Object data, Widget source) {
		// Any event except the menu toggle starts closing the pop-up.
		if (event != 1010) {
			menuState = -1;
		}

		switch (event) {
		case 1001:
			connectToServer();
			sendLoginRequest();
			break;
		case 1002:
			pushScreen(new RegisterScreen(this));
			break;
		case 1003:
			pushScreen(new CredentialsScreen(this));
			break;
		case 1004:
			// The picker reports its choice back through event 1005 with the chosen ItemInfo as
			// data.
			pushScreen(new TwoLevelPickerPanel(selectedServer, this, 1005, false));
			break;
		case 1005:
			selectedServer = (ItemInfo) data;
			saveServer();
			break;
		case 1006:
			pushScreen(new com.game.menu.LoginScreen(this));
			break;
		case 1007:
			pushScreen(new MenuPanel(this));
			break;
		case 1008:
			pushScreen(new OptionSelectPanel(this));
			break;
		case 1009:
			try {
				Packet pkt = Packet.createAction((byte) -121);
				pkt.send();
			} catch (Exception e) {
				GameUtil.noOp4();
			}
			break;
		case 1010:
			// A press while opening or open (state 1 or 2) closes the menu; in any other state it
			// opens it.
			if (menuState > 0) {
				menuState = -1;
			} else {
				menuState = 1;
			}
			break;
		case 1011:
			// Prompt id 2001 comes back through drawItem.
			GameData.getInstance().getScreen().showPrompt(Strings.confirmMessage, 2001, this);
			break;
		case 1012:
			pushScreen(new OptionsPanel(this));
			break;
		default:
			break;
		}

	}

	@Override
	public final void paint(GameCanvas canvas) {
		// Counts down once per frame; on the frame it reaches zero the game data is disposed and
		// nothing more is drawn.
		if(com.game.GameApp.getInstance().exitCountdown > 0) {
		   --com.game.GameApp.getInstance().exitCountdown;
		   if(com.game.GameApp.getInstance().exitCountdown == 0) {
		      GameData.getInstance().dispose();
		      return;
		   }
		}

		super.paint(canvas);
		SpriteCache.drawClient(canvas, 37, 0, usernameField.posX + usernameField.width / 2 + 5, centerY - 25, 33);
		SpriteCache.drawClient(canvas, 41, 0, centerX - 25 + 47, centerY - 25 + 80, 3);
		FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.serverLabel + ": " + selectedServer.name, centerX - 25 + 83, centerY - 25 + 80, 1, -1, -4030957);
		FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.usernameLabels[0], labelX - 60, labelY + FontStyle.getLineCount(FontStyle.boldStyle) / 2 + 3, 0, -1, -16742145);
		FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.passwordLabels[0], labelX - 60, labelY + 25 + FontStyle.getLineCount(FontStyle.boldStyle) / 2 + 3, 0, -1, -16742145);
		// Labels are drawn only when fully open, since the options are still moving in states 1
		// and -1.
		if(menuState == 2) {
		   for(int i = 0; i < menuItems.size(); ++i) {
		      ActionButton menuItem = (ActionButton)menuItems.elementAt(i);
		      // The label shifts by one pixel in each direction depending on canDraw.
		      if(menuItem.canDraw()) {
		         FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.menuItemLabels[i], menuItem.posX - 4, menuItem.posY + 9, 1, -1, -16777216);
		      } else {
		         FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.menuItemLabels[i], menuItem.posX - 5, menuItem.posY + 8, 1, -1, -16777216);
		      }
		   }
		}

		initOnce(-1);
	}

	@Override
	public final void drawItem(Hitbox2 item, int a, int b) {
		// 2000 is the full-screen hitbox added in getHitBoxes, so a tap anywhere on the screen
		// closes the menu.
		if(item.type == 2000) {
		   menuState = -1;
		} else if(item.type == 2001) {
		   com.appsflyer.a_2.l();
		}

	}

	/**
	 * Fills in the password of the first saved account whose name matches exactly; with no match
	 * the password field is left as it is.
	 */
	public final void selectAccount(String name) {
		for (int i = 0; i < savedAccounts.size(); ++i) {
			String[] account = (String[]) savedAccounts.elementAt(i);
			if (account[0].equals(name)) {
				passwordField.setText(account[1]);
				break;
			}
		}

	}

	/**
	 * Does nothing unless save is true; an empty name or password skips the list update but still
	 * rewrites the stored list.
	 */
	public final void storeAccount(String name, String password, boolean save) {
		if (save) {
			try {
				if (name.length() > 0 && password.length() > 0) {
					boolean found = false;

					// A matching entry is removed and put back at the end only while the checkbox
					// is checked, so unchecking it deletes the account. For example, with [a, b]
					// and b logging in again while checked the list stays [a, b], while a logging
					// in gives [b, a].
					for (int i = 0; i < savedAccounts.size(); ++i) {
						String[] account = (String[]) savedAccounts.elementAt(i);
						if (account[0].equals(name)) {
							savedAccounts.removeElementAt(i);
							account[0] = name;
							account[1] = password;
							if (rememberCheckbox.isChecked()) {
								savedAccounts.addElement(account);
							}

							found = true;
							break;
						}
					}

					if (!found && rememberCheckbox.isChecked()) {
						savedAccounts.addElement(new String[] {name, password});
					}
				}
			} catch (Exception e) {
				GameUtil.noOp4();
			}

			// Layout mirrors loadAccounts: a short count, then GameUtil.encode of each name and
			// password.
			PacketWriter w = null;
			try {
				w = new PacketWriter();

				w.writeShort(savedAccounts.size());

				for (int i = 0; i < savedAccounts.size(); ++i) {
					String[] account = (String[]) savedAccounts.elementAt(i);
					Trig.getInstance();
					w.writeString(GameUtil.encode(account[0]));
					Trig.getInstance();
					w.writeString(GameUtil.encode(account[1]));
				}

				w.saveTo("arr_acc");
			} catch (Exception e) {
				GameUtil.noOp4();
			} finally {
				if (w != null) {
					w.close();
				}

			}

		}
	}

	/**
	 * Blocks the calling thread for one second before clearing the password.
	 */
	public final void prefillUsername(String name) {
		usernameField.setText(name);
		GameUtil.sleepMillis(1000L);
		passwordField.setText("");
	}

	@Override
	public final void enter() {
	}

	@Override
	public final void update() {
		super.update();
		// Opening: option i moves up (i+1)*4 pixels per update toward (i+1)*22 above the anchor.
		// Option 0 needs 6 steps of 4 to cover 22 and option 2 needs 6 steps of 12 to cover 66, so
		// all three arrive on the same update.
		if (menuState == 1) {
			for (int i = 0; i < menuItems.size(); ++i) {
				ActionButton item = (ActionButton) menuItems.elementAt(i);
				if (item.highlighted) {
					item.setHighlighted(false);
				}

				if (item.posY > menuAnchor.posY - (i + 1) * 22) {
					item.posY -= (i + 1) * 4;
				} else {
					item.posY = (short) (menuAnchor.posY - (i + 1) * 22);
					// State 2 is set from the last option alone, which arrives together with the
					// others.
					if (i == menuItems.size() - 1) {
						menuState = 2;
					}
				}
			}
		} else if (menuState == -1) {
			// Closing mirrors opening, moving down at the same speeds and snapping to the anchor
			// when less than one step remains.
			for (int i = 0; i < menuItems.size(); ++i) {
				ActionButton item = (ActionButton) menuItems.elementAt(i);
				if (item.posY + (i + 1) * 4 < menuAnchor.posY) {
					item.posY += (i + 1) * 4;
				} else {
					item.posY = menuAnchor.posY;
					item.setHighlighted(true);
					if (i == menuItems.size() - 1) {
						menuState = -2;
					}
				}
			}
		}

	}

	@Override
	public final Vector getHitBoxes() {
		Vector boxes = super.getHitBoxes();
		// A full-screen hitbox of type 2000, reported to drawItem.
		boxes.add(new Hitbox2(2000, 0, 0, width, height, null, this));
		return boxes;
	}

	@Override
	public final void onActivate() {
	}

	public final void submitAccount() {
		// Username is trimmed and lowercased before storing; the password is only trimmed.
		storeAccount(usernameField.getText().trim().toLowerCase(), passwordField.getText().trim(), saveAccount);
	}

	public final void sendLoginRequest() {
		// Two packets are built with the same contents: one is kept in IntroScreen.packet, the
		// other is sent and then closed.
		openMenu();
		saveAccount = true;
		Packet pkt = null;

		try {
			IntroScreen.packet = buildLoginPacket();
			pkt = buildLoginPacket();
			pkt.send();
		} catch (Exception e) {
			GameUtil.noOp4();
		} finally {
			if (pkt != null) {
				pkt.close();
			}

		}

	}
}
