/*
 * Picks one entry at random from a fixed list of 40 Vietnamese phrases, verses and riddles, for
 * use as a canned chat message. Each call to getRandomStr goes through setRandomStr, which first
 * rebuilds the list with setListStr and then draws a fresh index, so both fields are overwritten
 * on every draw and nothing carries over between calls.
 */
package entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomString {
    /**
     * Holds the most recent pick; stays null until setRandomStr or getRandomStr has run.
     */
    private String randomStr;
    /**
     * Stays null until setListStr has run, which setRandomStr always does before reading it.
     */
    private List<String> listStr;

    /**
     * A getter with a side effect: every call draws again, so two calls in a row on the same
     * instance may return different strings.
     */
    public String getRandomStr() {

        setRandomStr();
        return randomStr;
    }

    /**
     * nextInt gives an index from 0 to size minus 1, here 0 to 39 for the 40 entries; for example
     * idx 2 selects the third entry. Because setListStr runs first, the list is never null or
     * empty at this point.
     */
    public void setRandomStr() {
        setListStr();
        int idx = new Random().nextInt(getListStr().size());
        this.randomStr = listStr.get(idx);
    }

    /**
     * Returns null if neither setListStr nor a draw has happened yet on this instance.
     */
    public List<String> getListStr() {
        return listStr;
    }

    /**
     * Builds a brand new list on each call; entries with \n keep their embedded line breaks, so a
     * multi-line verse stays a single string.
     */
    public void setListStr() {
        List<String> listStr = new ArrayList<String>();
        listStr.add("Còn duyên kẻ đón người đưa");
        listStr.add("Buồn quá!");
        listStr.add("Buồn quá đi thôi!");
        listStr.add("Chán như con gián");
        listStr.add("Tìm anh kết nghĩa.");
        listStr.add("Chán quá. Anh nào cần giúp đỡ kêu em nhá.");
        listStr.add("Đói quá");
        listStr.add("Chán quá");
        listStr.add("Vừa đói và chán");
        listStr.add("Chẳng có ai nói với em cả.");
        listStr.add("Hôm nay em buồn.");
        listStr.add("Không ai quan tâm em cả");
        listStr.add("Mệt mỏi vì nhiều bài tập quá.");
        listStr.add("Hiu hiu");
        listStr.add("Muốn ngủ ngon thì đừng lấy vợ\nMuốn không nợ thì đừng có yêu");
        listStr.add("Thân anh như ổ bánh mì\nEm mà đói bụng, nhâm nhi cầm chừng");
        listStr.add("Còn trời, còn nước, còn non\nCòn cây ăn trái, anh còn sợ em...");
        listStr.add("Thân em như tấm lụa đào\nGiá tiền trăm triệu đố chàng nào mua.");
        listStr.add("Thì ra trời đã chuyển hè sang thu.");
        listStr.add("Đẹp trai bị ghét là điều tất nhiên.");
        listStr.add("Nhớ ai ra ngẩn vào ngơ\nNhớ ai ai nhớ bây giờ nhớ ai");
        listStr.add("Hát hay không bằng hay hát");
        listStr.add("Học không chơi, đánh rơi tuổi trẻ\nChơi không học, chửa đẻ liên miên.");
        listStr.add("Trên trời có đám mây xanh,\nỞ giữa mây trắng xung quanh mây vàng.");
        listStr.add("Anh đắm mình trong nồng nàn biển rượu\nKhắc tên em lên cổ, cánh, chân gà \nCó những lúc gục đầu trên bàn nhậu \nAnh mơ màng cầm đũa gắp tên em!");
        listStr.add("Có 1 con trâu. Đầu nó thì hướng về hướng mặt trời mọc, nó quay trái 2 vòng sau đó quay ngược lại sau đó lại quay phải hay vòng hỏi cái đuôi của nó chỉ hướng nào?");
        listStr.add("Một ly thuỷ tinh đựng đầy nước, làm thế nào để lấy nước dưới đáy ly mà không đổ nước ra ngoài?");
        listStr.add("Bên trái đường có một căn nhà xanh, bên phải đường có một căn nhà đỏ. Vậy, nhà Trắng ở đâu ?");
        listStr.add("Khi Beckham thực hiện quả đá phạt đền, anh ta sẽ sút vào đâu?");
        listStr.add("Hai người đào trong hai giờ thì được một cái hố. Vậy hỏi một người đào trong một giờ thì được mấy cái hố?");
        listStr.add("Có 1 anh chàng làm việc trong 1 tòa nhà 50 tầng, nhưng anh ta lại chỉ đi thang máy lên đến tầng 35 rồi đoạn còn lại anh ta đi thang bộ.Tại sao anh ta lại làm như vậy ?");
        listStr.add("2 người: 1 lớn, 1 bé đi lên đỉnh một quả núi. Người bé là con của người lớn, nhưng người lớn lại không phải cha của người bé, hỏi người lớn là ai?");
        listStr.add("Câu chữ nào mà những người vui sướng khi nhìn thấy nó sẽ trở nên buồn bã và ngược lại, những người buồn bã u sầu khi thấy nó sẽ trở nên vui vẻ hơn.");
        listStr.add("Nếu chỉ có một que diêm, trong một ngày mùa đông giá rét, bạn bước vào căn phòng có một cây đèn, một bếp dầu, và một bếp củi, bạn thắp gì trước tiên?");
        listStr.add("Đau đầu vì nhà giàu");
        listStr.add("Mệt mỏi vì học giỏi");
        listStr.add("Buồn phiền vì nhiều tiền");
        listStr.add("Ngang trái vì xinh gái");
        listStr.add("Và mất ngủ vì không có đối thủ");
        listStr.add("Buồn buồn ngồi đếm ngón tay");
        // The local list shadows the field, so only this final assignment makes the new entries
        // visible to setRandomStr.
        this.listStr = listStr;

    }
}
