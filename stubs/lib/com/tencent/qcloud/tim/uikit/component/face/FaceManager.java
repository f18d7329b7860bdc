// Stand-in for TUIKit's FaceManager: turns the kit's emoji codes ("[微笑]") in a text into emoji. The kit's
// emoji images are not here, so the codes become the matching Unicode emoji; unknown codes stay as they are.
package com.tencent.qcloud.tim.uikit.component.face;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceManager {
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
    private static final Map<String, String> EMOJI = new HashMap<>();

    static {
        String[] pairs = {
                "微笑", "🙂", "撇嘴", "😒", "色", "😍", "发呆", "😳", "得意", "😎", "流泪", "😢", "害羞", "☺",
                "闭嘴", "🤐", "睡", "😴", "大哭", "😭", "尴尬", "😅", "发怒", "😡", "调皮", "😜", "呲牙", "😁",
                "惊讶", "😲", "难过", "😞", "抓狂", "😫", "吐", "🤮", "偷笑", "🤭", "白眼", "🙄", "困", "😪",
                "惊恐", "😱", "流汗", "😓", "憨笑", "😃", "奋斗", "💪", "疑问", "❓", "嘘", "🤫", "晕", "😵",
                "再见", "👋", "擦汗", "😥", "鼓掌", "👏", "坏笑", "😏", "哈欠", "🥱", "委屈", "🥺", "亲亲", "😘",
                "可怜", "🥺", "强", "👍", "弱", "👎", "握手", "🤝", "胜利", "✌", "抱拳", "🙏", "OK", "👌",
                "爱心", "❤", "心碎", "💔", "玫瑰", "🌹", "凋谢", "🥀", "蛋糕", "🎂", "咖啡", "☕", "太阳", "☀", "月亮", "🌙"};
        for (int i = 0; i + 1 < pairs.length; i += 2) EMOJI.put("[" + pairs[i] + "]", pairs[i + 1]);
    }

    public static CharSequence handlerEmojiText(String text) {
        if (text == null) return "";
        Matcher m = CODE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String emoji = EMOJI.get(m.group());
            m.appendReplacement(out, Matcher.quoteReplacement(emoji != null ? emoji : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }
}
