/*
 * Holds shared UI constants: three bold MIDP fonts in small, medium and large sizes, a baseline
 * offset taken from the small font, and a fixed table of six reward description strings. The fonts
 * and baseline are built once when the class is initialized and are never reassigned.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Resources {
    /**
     * Font.getFont takes face, style and size. Here 0 is the system face, 1 is bold and 8 is
     * small. Medium uses size 0, and large uses the proportional face 64 with size 16.
     */
    public static final Font smallFont = Font.getFont(0, 1, 8);
    public static final Font mediumFont = Font.getFont(0, 1, 0);
    public static final Font largeFont = Font.getFont(64, 1, 16);
    /**
     * Static fields initialize in the order they are written. Keep this line after smallFont, or
     * it would read a null font.
     */
    private static final int baseline = smallFont.getBaselinePosition();

    static {
        // These values are standard Graphics anchor combinations: TOP|LEFT, BOTTOM|HCENTER and
        // TOP|HCENTER.
        int[] anchors = {20, 33, 17};
        int[] palette = {65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960};
        Font.getFont(0, 0, 8);
    }

    /**
     * Six strings indexed 0 to 5, each describing the rewards of one tier in order.
     */
    public static final String[] helpTexts = {
            "Kích hoạt trò chơi, có thể thu hoạch một bậc miễn phí Tân thủ Đại Lễ gồm: Đê cấp bảo rương *5, Sinh mệnh dược tề (nhỏ)*10, thể lực dược tề (nhỏ)*10, Kim tiền 3000",
            "Có thể thu hoạch hai cấp miễn phí Bảo Thạch Đại Lễ gồm: Công kích thạch *5, Phòng ngự thạch *5, Bạo kích thạch *5, Hồi tị thạch *5, Hạnh vận thạch *5 ",
            "Có thể thu hoạch ba cấp miễn phí Bảo Rương Đại Lễ gồm: Bảo rương cấp thấp *3, bảo rương tứ đẳng *3, bảo rương tam đẳng *3, bảo rương nhị đẳng *3, bảo rương một đẳng *3 ",
            "Có thể thu hoạch bốn cấp miễn phí Bảo Thạch Đại Lễ gồm: Công kích thạch *10, Phòng ngự thạch *10, Bạo kích thạch *10, Hồi tị thạch *10, Hạnh vận thạch *10, Bảo Rương Chi Thạch *3, Tinh hoa chi thạch *3",
            "Có thể thu hoạch năm cấp miễn phí Bảo Rương Đại Lễ gồm: Bảo rương tam đẳng *3, bảo rương *3, bảo rương nhất đẳng *3, hạng nhất bảo rương nhị đẳng *3, Sáo Trang Bảo Rương *3 ",
            "Có thể thu hoạch cấp cuối miễn phí Nhạc Đường Đại Lễ gồm: Bảo rương hạng nhất *5, Sáo Trang Bảo Rương *5, Bảo Rương Chi Thạch *5, tinh hoa chi thạch *5, Kim tiền 100000"};
}
