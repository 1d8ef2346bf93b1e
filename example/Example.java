import com.gitee.obvolix.able.map.build.MapBuilder;
import com.gitee.obvolix.able.map.merge.MapMerger;
import com.gitee.obvolix.tools.compare.DiffInfo;
import com.gitee.obvolix.tools.compare.TextCompareOptions;
import com.gitee.obvolix.tools.compare.TextCompareTools;
import com.gitee.obvolix.tools.crypto.AesCipher;
import com.gitee.obvolix.tools.crypto.CipherService;
import com.gitee.obvolix.tools.utils.JsonTools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A few of the library's jobs, run against the built classes (see README.md).
 */
public class Example {

    public static void main(String[] args) {
        // merge two maps
        Map<String, Object> older = JsonTools.parseAsMap("{name:'demo', db:{host:'localhost', port:3306}}");
        Map<String, Object> newer = JsonTools.parseAsMap("{db:{port:3307, user:'admin'}}");
        System.out.println("merged:    " + MapMerger.defaults.merging(older, newer, null));

        // build a map by field rules
        Map<String, Object> source = JsonTools.parseAsMap("{price:12.5, count:4, phone:'13812345678'}");
        Map<String, String> rules = new LinkedHashMap<>();
        rules.put("total", "${price} -> @multiply(${count})");
        rules.put("phone", "phone -> @replace('(\\d{3})\\d{4}(\\d{4})', '$1****$2')");
        rules.put("code", "@random(hex, 8)");
        MapBuilder.TraceCollector traces = MapBuilder.traces.createTraceCollector();
        System.out.println("built:     " + MapBuilder.defaults.build(source, rules, MapBuilder.FieldMode.B, traces));

        // encrypt and decrypt with AES
        CipherService cipher = AesCipher.builder().secretKey("my secret").buildCbcCipher().generateInitVector();
        String encrypted = cipher.encrypt("hello world");
        System.out.println("encrypted: " + encrypted);
        System.out.println("decrypted: " + cipher.decrypt(encrypted));

        // compare two texts
        DiffInfo diff = TextCompareTools.compareText("The quick brown fox.", "The quick red fox!",
            new TextCompareOptions());
        System.out.println("compared:  matched=" + diff.isMatched() + ", score=" + diff.getScore());
        System.out.println("           " + diff.getDetails());
    }
}
