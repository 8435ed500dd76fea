package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The costs by level (the building script as the program reads it) that let a build or an
 * upgrade go: grain first, then copper, then the required building above its level.
 */
public class BuildRulesTest {
    @Test
    public void costsByLevelDecideABuildOrUpgrade() throws Exception {
        main.GameHarness.start(); // the menu's layout needs the device's fonts
        DataReader.open("/script/scriptBuilding.sc", "rulesScript");
        CityData.loadBuildings("rulesScript");
        // Fief.readFiefs: fief 2001 with a 书院 at level 2 and a 兵营 at level 5
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {12, 1});
        out.writeLong(2001L);
        out.writeUTF("许都");
        out.writeLong(11L);
        out.write(new byte[] {0, 3, 20, 2, 2});
        out.writeInt(1);
        out.writeInt(5);
        out.writeByte(2);
        for (int slot = 0; slot < 2; slot++) {
            // position, type, level, state 1 (built), no time left, building id
            out.write(new byte[] {(byte) slot, (byte) (3 + slot), (byte) (2 + 3 * slot), 1});
            out.writeInt(0);
            out.writeLong(100L + slot);
        }
        out.write(new byte[11]); // no soldiers, wounded, boosts or recruits
        DataReader.open(bytes.toByteArray(), "rulesFief");
        Fief.readFiefs("rulesFief");
        Method check = BuildMenu.class.getDeclaredMethod("checkBuildRequirements", int.class, int.class);
        check.setAccessible(true);
        BuildMenu.setCityId(2001L);
        // a 兵营 at level 6 needs the 书院 above level 2
        int grain = CityData.getGrainCost(4, 6);
        int copper = CityData.getCopperCost(4, 6);
        assertTrue(grain > CityData.getGrainCost(4, 5) && copper > CityData.getCopperCost(4, 5));

        SaveRecord.setFood(grain - 1);
        SaveRecord.setCopper(copper - 1);
        assertEquals("grain is checked first", "粮食不足,建造失败!", check.invoke(null, 4, 6));
        SaveRecord.setFood(grain);
        assertEquals("铜钱不足,建造失败!", check.invoke(null, 4, 6));
        SaveRecord.setCopper(copper);
        assertEquals("请先升级书院", check.invoke(null, 4, 6));
        assertEquals("level 5 needs the 书院 above level 1", "yes", check.invoke(null, 4, 5));
    }
}
