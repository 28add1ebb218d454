/*
 * Pops up a box describing an Enemy. buildLines formats its template name, level, job and each
 * positive entry of stats into wrapped rows, and paint draws them in a scroll list with the first
 * text in bold. The constructor builds the rows, then sends a packet of type 13 carrying the
 * creature id. stats starts all zero, so only the header rows appear until stats is filled and
 * buildLines runs again. Taps only refresh lastTick, which update checks to close the box.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.game.bubble.Enemy;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class StatsScreen extends ItemGroup {
    /**
     * Indexed 0 to 25; each positive value adds a row, and zero or negative values are left out.
     */
    public int[] stats = new int[26];
    private ScrollView list;
    private IdLabel[] lines;
    /**
     * Time of creation or of the last tap, read by update for the auto-close.
     */
    private long lastTick;

    public StatsScreen(int x, int y, Screen2 parent, Enemy creature) {
        this.parent = parent;
        this.set(x, y);
        this.lastTick = GameUtil.now();
        this.buildLines(creature);

        try {
            // The request goes out after the rows are built; a send failure is swallowed and the
            // box still shows.
            Packet packet = new Packet((byte) 13);
            packet.writeShort(creature.id);
            packet.send();
        } catch (Exception ignored) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void paint(GameCanvas canvas) {
        this.drawFramedBoxColored(canvas, 0, 0, this.width, this.height, 314, -14272183, -12689052);
        SpriteCache.drawClient(canvas, 366, 0, 9, 0, 36);
        this.paintScrollBar(canvas, this.list);

        for (int i = 0; i < this.lines.length; ++i) {
            // Code 0 marks rows wrapped from the first text, drawn in bold to match the style they
            // were wrapped with.
            if (this.lines[i].code == 0) {
                FontStyle.drawMeasured(FontStyle.boldStyle, canvas, this.lines[i].text, 6, this.list.itemSize * i + 5, 0, -1, -16777216);
            } else {
                FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, this.lines[i].text, 6, this.list.itemSize * i + 5, 0, -1, -16777216);
            }
        }

        this.paintFrame(canvas);
    }

    public final void buildLines(Enemy creature) {
        StringBuilder sb;
        Vector texts = new Vector<>();
        // The first text is the template's texture field, shown as the bold title.
        texts.addElement(com.appsflyer.a_2.p() + creature.getTemplate().texture);
        texts.addElement(com.appsflyer.a_2.n() + Strings.labelLevel + " : " + creature.level);
        // jobNames is indexed from job 1, so creature.rank (its element, as RingMenu shows it) must be at least 1.
        texts.addElement(com.appsflyer.a_2.n() + Strings.labelJob + " : " + GameUtil.getAppsFlyerString(creature.rank) + Strings.jobNames[creature.rank - 1]);
        // Templates of kind 9 or 10 get only the title, level and job rows.
        if (creature.getTemplate().kind != 10 && creature.getTemplate().kind != 9) {
            texts.addElement(com.appsflyer.a_2.n() + "-------------------------------------");
            if (this.stats[0] > 0) {
                // The first stat shows a range from 90 percent to the full value using integer
                // division: 250 shows 225 - 250, and 15 shows 13 - 15.
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[0] + ": " + this.stats[0] * 90 / 100 + " - " + this.stats[0]);
            }

            if (this.stats[1] > 0) {
                // From here each stats[k] up to 14 uses statNames[k + 1], so statNames[1] is never
                // shown; stats 4 and 10 to 14 get a percent sign.
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[2] + ": " + this.stats[1]);
            }

            if (this.stats[2] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[3] + ": " + this.stats[2]);
            }

            if (this.stats[3] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[4] + ": " + this.stats[3]);
            }

            if (this.stats[4] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[5] + ": " + this.stats[4] + "%");
            }

            if (this.stats[5] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[6] + ": " + this.stats[5]);
            }

            if (this.stats[6] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[7] + ": " + this.stats[6]);
            }

            if (this.stats[7] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[8] + ": " + this.stats[7]);
            }

            if (this.stats[8] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[9] + ": " + this.stats[8]);
            }

            if (this.stats[9] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[10] + ": " + this.stats[9]);
            }

            if (this.stats[10] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[11] + ": " + this.stats[10] + "%");
            }

            if (this.stats[11] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[12] + ": " + this.stats[11] + "%");
            }

            if (this.stats[12] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[13] + ": " + this.stats[12] + "%");
            }

            if (this.stats[13] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[14] + ": " + this.stats[13] + "%");
            }

            if (this.stats[14] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.statNames[15] + ": " + this.stats[14] + "%");
            }

            if (this.stats[15] > 0) {
                // stats[15] to [20] use extraStatNames[0] to [5]; extraStatNames[6] is skipped,
                // and stats[21] to [23] use [7] to [9], the last two with a percent sign.
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[0] + ": " + this.stats[15]);
            }

            if (this.stats[16] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[1] + ": " + this.stats[16]);
            }

            if (this.stats[17] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[2] + ": " + this.stats[17]);
            }

            if (this.stats[18] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[3] + ": " + this.stats[18]);
            }

            if (this.stats[19] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[4] + ": " + this.stats[19]);
            }

            if (this.stats[20] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[5] + ": " + this.stats[20]);
            }

            if (this.stats[21] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[7] + ": " + this.stats[21]);
            }

            if (this.stats[22] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[8] + ": " + this.stats[22] + "%");
            }

            if (this.stats[23] > 0) {
                texts.addElement(com.appsflyer.a_2.n() + Strings.extraStatNames[9] + ": " + this.stats[23] + "%");
            }

            if (this.stats[24] > 0) {
                // The job named after extraStatNames[10] is jobNames[index - 1], with index picked
                // by rank: 1 gives 2, 2 gives 5, 3 gives 4, 4 gives 1, 5 gives 3; rank 2 therefore
                // shows jobNames[4].
                sb = new StringBuilder().append(com.appsflyer.a_2.n()).append(Strings.extraStatNames[10]);
                String[] jobNames = Strings.jobNames;
                int index;
                switch (creature.rank) {
                    case 1:
                        index = 2;
                        break;
                    case 2:
                        index = 5;
                        break;
                    case 3:
                        index = 4;
                        break;
                    case 4:
                        index = 1;
                        break;
                    case 5:
                        index = 3;
                        break;
                    default:
                        index = 0;
                }

                texts.addElement(sb.append(jobNames[index - 1]).append(": ").append(this.stats[24]).toString());
            }

            if (this.stats[25] > 0) {
                sb = new StringBuilder().append(com.appsflyer.a_2.n()).append(Strings.extraStatNames[11]);
                String[] jobNames = Strings.jobNames;
                // Here rank 1 and 4 keep index 3, 2 gives 1, 3 gives 5 and 5 gives 2, so rank 3
                // shows jobNames[4].
                int index = 3;
                switch (creature.rank) {
                    case 1:
                    case 4:
                        break;
                    case 2:
                        index = 1;
                        break;
                    case 3:
                        index = 5;
                        break;
                    case 5:
                        index = 2;
                        break;
                    default:
                        index = 0;
                }

                texts.addElement(sb.append(jobNames[index - 1]).append(": ").append(this.stats[25]).toString());
            }
        }

        // The box size is fixed whatever the row count; the list inside is 65 high, room for five
        // 13-high rows, and longer text scrolls.
        this.setSize(160, 75);
        Vector wrapped = new Vector<>();

        for (int i = 0; i < texts.size(); ++i) {
            String text = String.valueOf(texts.elementAt(i));
            // Only the first text is wrapped with boldStyle and tagged 0; every later row is
            // tagged 1.
            if (i == 0) {
                Vector wrapLines = FontStyle.wrapText(FontStyle.boldStyle, text, this.width - 10);

                for (int j = 0; j < wrapLines.size(); ++j) {
                    wrapped.add(new IdLabel(0, (String) wrapLines.elementAt(j)));
                }
            } else {
                Vector wrapLines = FontStyle.wrapText(FontStyle.defaultStyle, text, this.width - 10);

                for (int j = 0; j < wrapLines.size(); ++j) {
                    wrapped.add(new IdLabel(1, (String) wrapLines.elementAt(j)));
                }
            }
        }

        this.lines = new IdLabel[wrapped.size()];

        for (int i = 0; i < wrapped.size(); ++i) {
            this.lines[i] = (IdLabel) wrapped.elementAt(i);
        }

        // A new list replaces the old one on each call, so any scroll position is lost after a
        // rebuild.
        this.list = new ScrollView((byte) 1, 0, 5, this.width, this.height - 10, 13, this.lines.length);
    }

    @Override
    public final void drawItem(Hitbox2 hitBox, int x, int y) {
        // A tap on either hitbox only restarts the five-second countdown.
        this.lastTick = GameUtil.now();
    }

    @Override
    public final void update() {
        this.list.animate();
        // Closes itself after five seconds without interaction
        if (GameUtil.now() - this.lastTick >= 5000L) {
            this.parent.removeItem(this);
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = new Vector<>();
        boxes.addElement(new Hitbox2(1001, this.list.posX, this.list.posY, this.list.posX + this.list.width, this.list.posY + this.list.height, this.list, this));
        // Type 1002 reaches 5 beyond the list at top and bottom, covering the box's padding as
        // well.
        boxes.addElement(new Hitbox2(1002, this.list.posX, this.list.posY - 5, this.list.posX + this.list.width, this.list.posY + this.list.height + 5, this.list, this));
        return boxes;
    }
}
