/*
 * Fixed reward table per rank: each constant holds a display name and the experience, coins and
 * cases granted. Down the list the experience, coins and cases never decrease, and only the top
 * two ranks get a case.
 */
package ixririo.plugins.forine.gifts.bukkit.data;

/**
 * Gift info for ranks.
 */
public enum GiftRank {

    PLAYER("Игрок", 100, 100, 0),
    VIP("VIP", 150, 250, 0),
    PREMIUM("Премиум", 150, 400, 0),
    LORD("Лорд", 150, 500, 0),
    SPONSOR("Спонсор", 250, 600, 0),
    LEGEND("Легенда", 250, 750, 1),
    TITAN("Титан", 250, 1000, 1);

    public final String displayName;
    public final int exp, coins, cases;

    GiftRank(String displayName, int exp, int coins, int cases) {
        this.displayName = displayName;
        this.exp = exp;
        this.coins = coins;
        this.cases = cases;
    }

}
