package unnamed;

/**
 * 共用文字表。
 * statusLabels names a general's state (ItemTable.getState): 0 idle, 1 marching, 2 defending,
 * 3 captive, 4 busy, 5 training, 6 in battle, the states the equip checks tell apart.
 */
final class Texts {

    static final String[] statusLabels = {"空闲", "出征", "防守", "俘虏", "忙碌", "修炼", "作战"};
}
